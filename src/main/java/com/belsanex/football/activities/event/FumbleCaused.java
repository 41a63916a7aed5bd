/*
 * Entry page for a fumble caused by the side without the ball. onCreate loads the layout, prepares
 * the event and switches the selected team. It then marks the event as defence without possession
 * before initialising the page. It offers a picker of any player type for the tackler. Picking
 * another team in the spinner clears and reloads that picker. Next adds toggle and penalty events
 * and advances. recordAction stores the chosen player, or nulls when none was picked.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.text.MessageBuilder;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballFumbleCausedEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class FumbleCaused extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.FumbleCaused";

	@Override
	public void onClick(View view)
	{
		if(view.equals(next))
		{
			addActivitiesForToggleButtons();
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
		setContentView(R.layout.event_fumble_opposition);
		setupCurrentEvent();
		// The team switch happens before the flags are set, so the flags describe the switched
		// side.
		changeSelectedTeam();
		// Both flags are cleared before initializeActivity runs, so the page initialises for a
		// defensive event.
		currentFootballEvent.isOffense = false;
		currentFootballEvent.hasPossession = false;
		initializeActivity();

		if(player1 != null && player1_label != null)
		{
			// Select who caused the fumble
			player1_label.setText(getString(R.string.label_tackler_half));
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
		}
	}

	/*
	 * Reload the player list when the selected team changes
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, final View view, int position, long id)
	{
		super.onItemSelected(parent, view, position, id);
		// Clearing first stops a player from the previous team staying selected after the team
		// changes.
		clearPlayerSelectButton(player1);
		setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
	}

	/*
	 * Event action
	 */
	@Override
	public Event recordAction()
	{
		if(!(currentEvent instanceof FootballFumbleCausedEvent))
		{
			Log.w(TAG, MessageBuilder.start("Unexpected type instead of FumbleCaused: ").append(currentEvent.eventType).toString());
			return super.recordAction();
		}

		final FootballFumbleCausedEvent fumbleCausedEvent = (FootballFumbleCausedEvent)currentEvent;

		// Both fields are reset first, so a player is optional here and a stale id cannot survive
		// when none is selected.
		fumbleCausedEvent.playerId = null;
		fumbleCausedEvent.playerCreatorGuid = null;
		final GameRosterItem grFumbler = (GameRosterItem)player1.getTag();
		if(grFumbler != null)
		{
			fumbleCausedEvent.playerId = grFumbler.playerId;
			fumbleCausedEvent.playerCreatorGuid = grFumbler.playerCreatorGuid;
		}

		return super.recordAction();
	}
}
