/*
 * Screen for entering a running play. onCreate binds the runner button and registers a click
 * listener on the kneel toggle. onClick requires a runner unless kneel or bad snap is checked. It
 * then queues toggle activities, then a Tackle screen when the run ended in no kneel, touchdown or
 * fumble and tackles are tracked, then penalty activities. recordAction stores the runner only for
 * a normal run, together with the safety, bad-snap and kneel flags.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.football.event.ui.RunClickListener;
import app.football.event.ui.RunPlayer1DialogListener;
import app.helper.AndroidHelper;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class Run extends EventEntryBase implements View.OnClickListener
{
	public static final String TAG = "ds.fb.event.Run";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    this.sendScreenViewToMetrics(TAG);
	    this.setContentView(R.layout.activity_football_run);

		this.setupCurrentEvent();

		this.initializeActivity();
		
		if (player1 != null && player1_label != null)
		{
		    player1_label.setText(getString(R.string.Football_Team1));
		    setupPlayerSelectButton(player1, this.currentEvent.teamCreatorGuid, FootballPlayerType.Runner, true);
		}

		if (kneel != null)
		{
		    this.kneel.setOnClickListener(new RunClickListener(this));
		}
	}
	
	@Override
	public Event recordAction()
	{
        if (!(this.currentEvent instanceof FootballRunEvent))
        {
            Log.w(TAG, "Unexpected type instead of Run: " + this.currentEvent.eventType);
            return super.recordAction();
        }
		FootballRunEvent e = (FootballRunEvent)currentEvent;

		e.runnerId = null;
		e.runnerCreatorGuid = null;
		
		// With kneel or bad snap checked the runner stays null even if a player was picked, which
		// matches onClick letting those plays through without one.
		if (!kneel.isChecked() && !badsnap.isChecked())
		{
			GameRosterItem tagged = (GameRosterItem)player1.getTag();
			
			if (tagged != null)
			{
				e.runnerId = tagged.playerId;
				e.runnerCreatorGuid = tagged.playerCreatorGuid;
			}
		}
		
		e.safety = safety.isChecked();
		e.badSnap = badsnap.isChecked();
		e.kneel = kneel.isChecked();
		
		return super.recordAction();
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(next))
		{
			// Without a first-player view the tap is ignored.
			if (player1 == null)
			{
				return;
			}
			GameRosterItem tagged = (GameRosterItem)player1.getTag();
			if (tagged == null && !kneel.isChecked() && !badsnap.isChecked())
			{
				player1.requestFocus();
                AndroidHelper.showIconDialog(this, null, "Select runner", "Please select a runner.",
                		new RunPlayer1DialogListener(this));

				return;
			}
			addActivitiesForToggleButtons();
			
			// Bad snap is not among these conditions, so a bad-snap run still queues a Tackle when
			// the others are unchecked.
			if (this.kneel.isChecked() == false 
					&& this.touchdown.isChecked() == false 
					&& this.fumble.isChecked() == false
					&& getPreferences().trackTackles)
			{
				this.createEvent(FootballEventType.Tackle, Tackle.class);
			}
			
			this.addActivitiesForPenaltyToggle();
			
			goToNext();
		}
	}
}
