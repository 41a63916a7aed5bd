/*
 * Entry page for a field goal. onCreate loads the layout, prepares the current event and offers a
 * kicker picker limited to kickers. Next refuses to continue until a kicker is chosen, showing a
 * dialog instead. With a kicker chosen, it adds the events implied by the toggles and penalty and
 * moves on. recordAction copies the kicker and the good and blocked flags onto the field goal
 * event before the base records it.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.text.MessageBuilder;
import app.helper.AndroidHelper;
import app.football.event.ui.FieldGoalPlayer1DialogListener;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballFieldGoalEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class FieldGoal extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.FieldGoal";

	/*
	 * Modifier action for next button
	 */
	@Override
	public void onClick(View view)
	{
		if(view.equals(next)
		&& player1 != null)
		{
			// This guard is what lets recordAction read the kicker without a null check.
			if((GameRosterItem)player1.getTag() == null)
			{
				AndroidHelper.showIconDialog(this, null, "Select kicker", "Select a kicker.", new FieldGoalPlayer1DialogListener(this));
				return;
			}
			// NOTE: player2 unused in fieldgoal.

			addActivitiesForToggleButtons();
			// Toggle events are added before the penalty events, then the page advances.
			addActivitiesForPenaltyToggle();
			goToNext();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
		// Page init (the event itself is recorded in recordAction() below)
		setContentView(R.layout.event_field_goal);
		setupCurrentEvent();
		initializeActivity();

		if(player1 != null && player1_label != null)
		{
			player1_label.setText(getString(R.string.label_kicker));
			// The picker lists the event team's kickers.
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Kicker, true);

			// No second player on a field goal.
		}
	}

	/*
	 * Event action
	 */
	@Override
	public Event recordAction()
	{
		if(!(currentEvent instanceof FootballFieldGoalEvent))
		{
			Log.w(TAG, MessageBuilder.start("Unexpected type instead of FieldGoal: ").append(currentEvent.eventType).toString());
			return super.recordAction();
		}

		final FootballFieldGoalEvent fieldGoalEvent = (FootballFieldGoalEvent)currentEvent;

		// Non-null because onClick stops at the kicker dialog until a kicker is chosen.
		final GameRosterItem grKicker = (GameRosterItem)player1.getTag();
		fieldGoalEvent.kickerId = grKicker.playerId;
		fieldGoalEvent.kickerCreatorGuid = grKicker.playerCreatorGuid;

		// Both checkboxes are stored independently, so the event can be marked good and blocked at
		// the same time.
		fieldGoalEvent.good = good.isChecked();
		fieldGoalEvent.blocked = blocked.isChecked();
		return super.recordAction();
	}
}
