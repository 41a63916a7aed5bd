/*
 * Screen for entering who recovered the ball after possession switches at the current yardline.
 * onCreate switches possession and marks the event as defensive with possession before it
 * initializes the view. onItemSelected rebuilds the player button each time the selection changes.
 * On Next a Tackle screen is queued when a recoverer is chosen, the play is not a touchdown and
 * tackles are tracked. recordAction stores the recoverer, or nulls, and the safety flag, and for a
 * play with a caused fumble it marks the nearest earlier ball-carrier event as fumbled.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.football.event.ui.Navigation;
import app.helper.CircularList;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballBallCarrierEvent;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballRecoveryEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

public class Recovery extends EventEntryBase implements View.OnClickListener
{

    public static final String TAG = "ds.fb.Recovery";

    @Override
    public void onClick(View view)
    {
        if (view.equals(next))
        {
            GameRosterItem tagged = (GameRosterItem) player1.getTag();
            boolean isTouchdown = this.touchdown.isChecked();

            this.addActivitiesForToggleButtons();

            // With no recoverer selected no Tackle is queued; a touchdown or disabled tackle
            // tracking also skips it.
            if (tagged != null && !isTouchdown && getPreferences().trackTackles)
            {
                this.createEvent(FootballEventType.Tackle, Tackle.class);
            }

            this.addActivitiesForPenaltyToggle();

            this.goToNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.sendScreenViewToMetrics(TAG);
        this.setContentView(R.layout.activity_football_recovery);

        this.setupCurrentEvent();
        // The possession switch runs before the event flags are set and before initializeActivity
        // and the button setup below.
        switchPossessionAtCurrentYardline();

        FootballEvent currentFootballEvent = this.currentFootballEvent;

        currentFootballEvent.isOffense = false;
        currentFootballEvent.hasPossession = true;

        this.initializeActivity();

        if (player1 != null && player1_label != null)
        {
            player1_label.setText(getString(R.string.Football_Team2));
            setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
    {
        // After the base handler runs, the button is cleared and set up again, so any chosen
        // player is dropped whenever the selection changes.
        super.onItemSelected(parentView, selectedItemView, position, id);

        clearPlayerSelectButton(player1);
        setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.None, false);
    }

    @Override
    public Event recordAction()
    {
        if (!(currentEvent instanceof FootballRecoveryEvent))
        {
            Log.w(TAG, new StringBuilder().append("Unexpected type instead of Recovery: ")
                    .append(currentEvent.eventType).toString());
            return super.recordAction();
        }

        FootballRecoveryEvent event = (FootballRecoveryEvent) currentEvent;

        // When the play caused a fumble, mark the nearest earlier ball-carrier event as fumbled.
        if (gameState.activePlay.hasFumbleCaused())
        {
            findAndUpdateBallCarrierWithFumbleFlags(this.navigationNode, event);
        }

        GameRosterItem tagged = (GameRosterItem) player1.getTag();

        if (tagged == null)
        {
            event.playerId = null; // Unknown recovery player
            event.playerCreatorGuid = null;
        }
        else
        {
            event.playerId = tagged.playerId;
            event.playerCreatorGuid = tagged.playerCreatorGuid;
        }
        event.safety = safety.isChecked();

        return super.recordAction();
    }

    /**
     * Walks backward through getPrev, starting at the node before the current one, to the first
     * event whose class is FootballBallCarrierEvent or a subclass, and sets fumble on it.
     * fumbleWasLost is also set when that event's team creator guid differs from the recovery's.
     * The walk stops at the first match or when getPrev returns null, and changes nothing if no
     * match is found. For example, a ball-carrier event by one team followed by a recovery by the
     * other sets both flags; a recovery by the same team sets only fumble.
     */
    public static void findAndUpdateBallCarrierWithFumbleFlags(CircularList<Navigation>.Node currentEventNode,
                                                               FootballRecoveryEvent recoveryEvent)
    {
        CircularList<Navigation>.Node node = currentEventNode.getPrev();

        while (node != null)
        {
            Navigation navigation = node.value;
            Event prevEvent = navigation.event;

            if (FootballBallCarrierEvent.class.isAssignableFrom(prevEvent.getClass()))
            {
                FootballBallCarrierEvent prevBallCarrierEvent = (FootballBallCarrierEvent) prevEvent;
                prevBallCarrierEvent.fumble = true;

                // equals is called on the ball carrier's guid, so that guid must be non-null.
                if (!prevBallCarrierEvent.teamCreatorGuid.equals(recoveryEvent.teamCreatorGuid))
                {
                    prevBallCarrierEvent.fumbleWasLost = true;
                }
                break;
            }

            node = node.getPrev();
        }
    }
}
