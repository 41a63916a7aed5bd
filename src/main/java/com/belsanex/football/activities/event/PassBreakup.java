/*
 * Lets the user credit a pass breakup to a defender. onCreate builds the current event, switches
 * the selected team, and marks the event as neither offense nor possession before it initializes
 * the views. The next button adds the toggle and penalty activities and then moves on.
 * recordAction copies the chosen defender's ids onto the breakup event, or clears them when no
 * defender is chosen, before the base class records it.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballPassBreakupEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class PassBreakup extends EventEntryBase implements View.OnClickListener
{
	@Override
	public void onClick(View view) {
		if (view.equals(next)) {
			addActivitiesForToggleButtons();
			addActivitiesForPenaltyToggle();
			goToNext();
		}
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		sendScreenViewToMetrics(TAG);
		setContentView(R.layout.fb_event_passbreakup);

		// A pass breakup is credited to the defending team
		setupCurrentEvent();
		changeSelectedTeam();
		FootballEvent event = currentFootballEvent;
		event.isOffense = false;
		event.hasPossession = false;

		initializeActivity();
		if (null != player1 && null != player1_label) {
			player1_label.setText(getString(R.string.player1_passbreakup));
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
		}
	}
	
	@Override
	public Event recordAction() {
		if (currentEvent instanceof FootballPassBreakupEvent) {
			FootballPassBreakupEvent breakup = (FootballPassBreakupEvent) currentEvent;
			GameRosterItem defender = (GameRosterItem) player1.getTag();
			// With no defender chosen, both defender fields are set to null, so the breakup is
			// saved with no player.
			if (null == defender) {
				breakup.defenderId = null;
				breakup.defenderCreatorGuid = null;
			} else {
				breakup.defenderId = defender.playerId;
				breakup.defenderCreatorGuid = defender.playerCreatorGuid;
			}
		} else {
			String msg = new StringBuilder().append("Unexpected type instead of Pass Breakup: ").append(currentEvent.eventType).toString();
			Log.w(TAG, msg);
		}
		return super.recordAction();
	}

	public static final String TAG = "ds.fb.PassBreakup";
}
