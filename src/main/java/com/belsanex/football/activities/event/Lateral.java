/*
 * Entry page for a lateral. onCreate loads the layout, prepares the event and offers a picker
 * limited to runners. Next refuses to continue until a runner is chosen, showing a dialog and
 * focusing the picker. It then adds toggle events, and a Tackle event unless a touchdown was
 * checked or tackle tracking is off. After that come the penalty events and the move to the next
 * page. recordAction copies the runner and the safety flag onto the lateral event.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.text.MessageBuilder;
import app.helper.AndroidHelper;
import app.football.event.ui.LateralPlayer1DialogListener;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballLateralEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class Lateral extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.Lateral";

	/*
	 * Lateral next button
	 */
	@Override
	public void onClick(View view)
	{
		if(view.equals(next)
		&& player1 != null)
		{
			GameRosterItem p1 = (GameRosterItem)player1.getTag();
			if(p1 == null)
			{
				AndroidHelper.showIconDialog(this, null, "Select runner", "Select a runner.", new LateralPlayer1DialogListener(this));
				// Focus returns to the picker so the runner can be chosen right after the dialog.
				player1.requestFocus();
				return;
			}
			// The Tackle event is added between the toggle events and the penalty events.
			addActivitiesForToggleButtons();
			// Add a tackle event if no touchdown was involved
			if(!touchdown.isChecked()
			&& getPreferences().trackTackles)
				createEvent(FootballEventType.Tackle, Tackle.class);

			addActivitiesForPenaltyToggle();
			goToNext();
		}
	}

	/*
	 * Lateral page init
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
		/* Page init (the event itself is recorded in recordAction() below) */
		setContentView(R.layout.event_lateral);
		setupCurrentEvent();
		initializeActivity();

		if(player1 != null && player1_label != null)
		{
			player1_label.setText(getString(R.string.label_runner));
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Runner, false);
		}
	}

	/*
	 * Record the lateral event
	 */
	@Override
	public Event recordAction()
	{
		if(!(currentEvent instanceof FootballLateralEvent))
		{
			Log.w(TAG, MessageBuilder.start("Unexpected type instead of Lateral: ").append(currentEvent.eventType).toString());
			return super.recordAction();
		}

		final FootballLateralEvent lateralEvent = (FootballLateralEvent)currentEvent;

		// Non-null because onClick stops at the runner dialog until a runner is chosen.
		final GameRosterItem grRunner = (GameRosterItem)player1.getTag();
		lateralEvent.runnerId = grRunner.playerId;
		lateralEvent.runnerCreatorGuid = grRunner.playerCreatorGuid;
		// The safety flag is recorded with the runner before the base records the event.
		lateralEvent.safety = safety.isChecked();
		return super.recordAction();
	}
}
