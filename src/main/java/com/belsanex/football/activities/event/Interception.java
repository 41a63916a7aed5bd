/*
 * Entry page for an interception. onCreate prepares the event and switches possession at the
 * current yardline, then marks the event as defence that now holds the ball. It offers an
 * interceptor picker. Next adds toggle events, then a Tackle event unless a touchdown was checked
 * or tackle tracking is off in preferences. After that it adds penalty events and advances.
 * recordAction stores the interceptor, which may be absent, and the touchback flag.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.text.MessageBuilder;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballInterceptionEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

/*
 * Interception event.  Displayed when a team intercepts an opposing team pass
 */
public class Interception extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.Interception";

	@Override
	public void onClick(View view)
	{
		if(view.equals(next))
		{
			addActivitiesForToggleButtons();
			// Both conditions must hold for a Tackle. For example, a touchdown with trackTackles
			// on adds none, and no touchdown with trackTackles on adds one; getPreferences also
			// needs a loaded contest.
			if(!touchdown.isChecked() // No tackle after Touchdown
			&& getPreferences().trackTackles) // Tackle not user-hidden.
				createEvent(FootballEventType.Tackle, Tackle.class);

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
		setContentView(R.layout.event_interception);
		setupCurrentEvent();
		// Possession flips before the flags are set, so the event is entered for the intercepting
		// team.
		switchPossessionAtCurrentYardline();
		currentFootballEvent.isOffense = false;
		currentFootballEvent.hasPossession = true;
		initializeActivity();

		if(player1 != null && player1_label != null)
		{
			player1_label.setText(getString(R.string.label_interceptor));
			setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
		}
	}

	/*
	 * Event action
	 */
	@Override
	public Event recordAction()
	{
		if(!(currentEvent instanceof FootballInterceptionEvent))
		{
			Log.w(TAG, MessageBuilder.start("Unexpected type instead of Interception: ").append(currentEvent.eventType).toString());
			return super.recordAction();
		}

		final FootballInterceptionEvent interceptionEvent = (FootballInterceptionEvent)currentEvent;

		final GameRosterItem grInterceptor = (GameRosterItem)player1.getTag();
		// An interceptor is optional, so both fields are nulled when none was picked.
		if(grInterceptor == null)
		{
			interceptionEvent.interceptorId = null;
			interceptionEvent.interceptorCreatorGuid = null;
		}
		else
		{
			interceptionEvent.interceptorId = grInterceptor.playerId;
			interceptionEvent.interceptorCreatorGuid = grInterceptor.playerCreatorGuid;
		}
		// Touchback is stored in addition to the base fields.
		interceptionEvent.touchback = touchback.isChecked();
		return super.recordAction();
	}
}
