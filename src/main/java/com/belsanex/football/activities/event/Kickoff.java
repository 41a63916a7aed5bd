/*
 * Entry page for a kickoff. The Next button passes two gates: first a kicker must be chosen, then,
 * when out-of-bounds is checked, the accept-or-decline choice must be made. Only then does it add
 * toggle events, possibly a Return or Recovery event, and the penalty events, and advance.
 * Changing the kicking team resets both yardlines to the preference kickoff yardline and reloads
 * the kicker picker. recordAction copies the kicker and the returned, touchback and out-of-bounds
 * flags. When the penalty was accepted, it also moves the end yardline to 35 yards from the far
 * end before the base records it.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.text.MessageBuilder;
import app.helper.AndroidHelper;
import app.football.event.ui.KickoffOutOfBoundsAcceptListener;
import app.football.event.ui.KickoffOutOfBoundsDeclineListener;
import app.football.event.ui.KickoffPlayer1DialogListener;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballKickEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.util.Guid;

public class Kickoff extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.Event.Kick";
	/**
	 * Whether the out-of-bounds choice has been made. While false with out-of-bounds checked, Next
	 * shows the accept/decline dialog instead of proceeding, and while true no Return or Recovery
	 * event is added.
	 */
	public boolean approvedOutOfBoundsPenalty;
	/**
	 * Which way the out-of-bounds choice went; it affects the yardline only when
	 * approvedOutOfBoundsPenalty is also true.
	 */
	public boolean acceptedOutOfBoundsPenalty;

	/*
	 * Modifier for next button
	 */
	@Override
	public void onClick(View view)
	{
		if(view.equals(next)
		&& player1 != null)
		{
			// The kicker check comes first, so the penalty dialog never appears before a kicker is
			// chosen.
			if((GameRosterItem)player1.getTag() == null)
			{
				AndroidHelper.showIconDialog(this, null, "Select kicker", "Select a kicker.", new KickoffPlayer1DialogListener(this));
				return;
			}
			else if(mOutOfBounds.isChecked()
			&&      !approvedOutOfBoundsPenalty)
			{
				// Ask whether the out-of-bounds penalty is accepted.
				new AlertDialog.Builder(this)
				.setTitle("Out-of-Bounds Penalty Choice")
				.setMessage("Is the Out-of-Bounds Penalty accepted?\n\nIf accepted, the ball will be placed on the 35 yard line.\n\nIf declined, the ball will be spotted at the yardline where it went out of bounds.")
				.setNegativeButton(R.string.decline, new KickoffOutOfBoundsDeclineListener(this, view))
				.setPositiveButton(R.string.accept, new KickoffOutOfBoundsAcceptListener(this, view))
				.show();
				return;
			}

			addActivitiesForToggleButtons();
			// Return needs no touchback, no onside, no handled penalty and no-return unchecked.
			// Otherwise, an onside kick under the same penalty and no-return conditions gets a
			// Recovery. For example, a plain kick with neither box checked adds a Return, an
			// onside kick adds a Recovery, and a touchback without onside adds neither.
			if(
				!hasTouchback()
				&& !hasOnside()
				&& !approvedOutOfBoundsPenalty
				&& !noreturn.isChecked())
			{
				createEvent(FootballEventType.Return, Return.class);
			}
			else if(hasOnside()
			&& !approvedOutOfBoundsPenalty
			&& !noreturn.isChecked())
			{
				createEvent(FootballEventType.Recovery, Recovery.class);
			}

			addActivitiesForPenaltyToggle();

			goToNext();
		}
	}

	/*
	 * Page init
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
		/* Page init (the event itself is recorded in recordAction() below). */
		setContentView(R.layout.event_kickoff);
		setupCurrentEvent();
		initializeActivity();

		if(player1 != null && player1_label != null)
		{
			player1_label.setText(getString(R.string.label_kicker));
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Kicker, true);
			// No second player on a kickoff.
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The team is captured before the base handler runs, because that handler may change the
		// event's team.
		Guid previousGuid = currentEvent.teamCreatorGuid;
		super.onItemSelected(parent, view, position, id);
		/* Reset the kickoff when the kicking team changes */
		if(!currentEvent.teamCreatorGuid.equals(previousGuid))
		{
			// Both ends go back to the kickoff spot from preferences, so yardlines entered for the
			// other team are dropped.
			yardlineSelector.setStartYardline(getPreferences().kickoffYardLine);
			yardlineSelector.setEndYardline(getPreferences().kickoffYardLine);
			clearPlayerSelectButton(player1);
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Kicker, true);
		}
	}

	/*
	 * Kickoff event action
	 */
	@Override
	public Event recordAction()
	{
		if(!(currentEvent instanceof FootballKickEvent))
		{
			Log.w(TAG, MessageBuilder.start("Unexpected type instead of Kick: ").append(currentEvent.eventType).toString());
			return super.recordAction();
		}

		final FootballKickEvent kickEvent = (FootballKickEvent)currentEvent;

		// A missing kicker is not expected here after the onClick check; if it happens, it is
		// logged and both kicker fields are nulled.
		final GameRosterItem grKicker = (GameRosterItem)player1.getTag();
		if(grKicker != null)
		{
			kickEvent.kickerId = grKicker.playerId;
			kickEvent.kickerCreatorGuid = grKicker.playerCreatorGuid;
		}
		else
		{
			Log.e(TAG, MessageBuilder.start("Kick was somehow recorded without a kicker for user ").append(AndroidHelper.getEmail()).toString());
			kickEvent.kickerId = null;
			kickEvent.kickerCreatorGuid = null;
		}

		// Returned unless there was a touchback or no return.
		kickEvent.returned = !hasTouchback() && !hasNoReturn();

		// Touchback and out-of-bounds come straight from their checkboxes.
		kickEvent.touchback = touchback.isChecked();
		kickEvent.outOfBounds = mOutOfBounds.isChecked();

		// An accepted out-of-bounds penalty places the ball at the 35 yard line.
		if(approvedOutOfBoundsPenalty && acceptedOutOfBoundsPenalty)
		{
			// The 35 is measured from the far end, so with a field length of 100 the end yardline
			// becomes 65.
			final int oobEndYardline = getPreferences().fieldLength - 35;
			yardlineSelector.setEndYardline(oobEndYardline);
		}

		return super.recordAction();
	}
}
