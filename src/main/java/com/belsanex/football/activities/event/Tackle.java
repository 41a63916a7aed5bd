/*
 * Screen for entering the tackler and an optional assist after the selected team is changed.
 * onCreate marks the event as defensive without possession before it initializes the view, labels
 * both buttons, and pre-checks safety when the tackle starts at the field-length yardline. onClick
 * prevents an assist from being saved without a tackler. recordAction writes the tackler, the
 * assist and the safety flag to the FootballTackleEvent.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.football.event.ui.TacklePlayer1DialogListener;
import app.helper.AndroidHelper;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.football.data.FootballTackleEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class Tackle extends EventEntryBase
{
	public static final String TAG = "ds.fb.event.Tackle";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    this.sendScreenViewToMetrics(TAG);
	    this.setContentView(R.layout.activity_football_tackle);

		this.setupCurrentEvent();
		this.changeSelectedTeam();
		
		FootballEvent currentFootballEvent = this.currentFootballEvent;
		currentFootballEvent.isOffense = false;
		currentFootballEvent.hasPossession = false;
		
		this.initializeActivity();

		if (player1 != null && player1_label != null)
		{
		    player1_label.setText(getString(R.string.Football_Tackler));
		    setupPlayerSelectButton(player1, this.currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
		}
		
		if (player2 != null && player2_label != null)
		{
		    player2_label.setText(getString(R.string.general_assist));
		    setupPlayerSelectButton(player2, this.currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
		}
		
		FootballGamePreference preferences = getPreferences();
		// preferences may be null here; in that case the safety default is skipped.
		if (this.safety != null && preferences != null)
		{
			// A tackle starting at the end of the field defaults to a safety.
		    if (this.currentFootballEvent.yardlineStart == preferences.fieldLength)
			{
				this.safety.setChecked(true);
			}
		}
	}
	
	@Override
	public Event recordAction()
	{
        if (!(this.currentEvent instanceof FootballTackleEvent))
        {
            Log.w(TAG, "Unexpected type instead of Tackle: " + this.currentEvent.eventType);
            return super.recordAction();
        }
		FootballTackleEvent e = (FootballTackleEvent)currentEvent;

		// A tackle may have no assist, but an assist requires a tackler.
		e.tacklerId = null;
        e.tacklerCreatorGuid = null;
        e.assistId = null;
        e.assistCreatorGuid = null;

        GameRosterItem tagged = (GameRosterItem)player1.getTag();
        
        if (tagged == null)
        {
            e.tacklerId = null;
            e.tacklerCreatorGuid = null;
        }
		else
		{
			e.tacklerId = tagged.playerId;
			e.tacklerCreatorGuid = tagged.playerCreatorGuid;
		}
        
        
        GameRosterItem assistTagged = (GameRosterItem)player2.getTag();
        
		if (assistTagged == null)
		{
			e.assistId = null;
			e.assistCreatorGuid = null;
		}
		else
		{
	        if (tagged == null)
	        {
	        	// Reached only when recordAction runs with an assist but no tackler, the case that
	        	// onClick stops with a dialog.
	        	throw new UnsupportedOperationException("Tackler was empty but assist was selected. But onClick handler did not catch it.");
	        }

	        e.assistId = assistTagged.playerId;
	        e.assistCreatorGuid = assistTagged.playerCreatorGuid;
		}
        e.safety = safety.isChecked();

        return super.recordAction();
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(next))
		{
			// Both button views must exist, or the tap does nothing.
			if (player1 == null || player2 == null)
			{
				return;
			}
			
			// recordAction logs a wrong event type and carries on, but here it throws before
			// anything is queued.
			if (this.currentEvent instanceof FootballTackleEvent == false) 
			{
				throw new IllegalArgumentException("Event was not a Tackle event. " + currentEvent);
			}
			
			GameRosterItem player1Tagged = (GameRosterItem)player1.getTag();
			GameRosterItem player2Tagged = (GameRosterItem)player2.getTag();
			
			// Only one player is treated as the key tackler.
			// Don't allow an assist to be saved without the tackler.
			if (player1Tagged == null && player2Tagged != null)
			{
                AndroidHelper.showIconDialog(this, null, "Select tackler",
                		"Select a tackler in addition to the assist.",
                		new TacklePlayer1DialogListener(this));

				// Focus moves to the tackler button after the dialog is shown, so the missing
				// selection is the next thing the user sees.
				player1.requestFocus();
				return;
			}
			addActivitiesForToggleButtons();
			
			this.addActivitiesForPenaltyToggle();
			goToNext();
		}
	}	
}
