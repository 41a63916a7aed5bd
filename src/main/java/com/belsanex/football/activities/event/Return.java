/*
 * Screen for entering a kick or punt return: possession switches to the returning team and the
 * runner is picked. On Next a Tackle screen is queued when a runner is chosen, the return is
 * neither a touchdown nor a fair catch, and tackles are tracked. recordAction stores the runner,
 * the fair-catch flag and a return type taken from the active play: Punt when the play has a Punt
 * event, otherwise Kickoff when it has a Kick event.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballKickEvent;
import com.belsanex.football.data.FootballPuntEvent;
import com.belsanex.football.data.FootballReturnEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.football.enums.Kind;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Event;

public class Return extends EventEntryBase implements View.OnClickListener
{

    public static final String TAG = "ds.fb.Return";

    @Override
    public void onClick(View view)
    {
        if (view.equals(next))
        {
            GameRosterItem tagged = (GameRosterItem) player1.getTag();
            // A selected runner is taken to mean the returner was brought down; with no runner no
            // Tackle is queued.
            boolean wasTackled = tagged != null;
            boolean isTouchdown = touchdown.isChecked();

            this.addActivitiesForToggleButtons();

            if (wasTackled && !isTouchdown && !faircatch.isChecked() && getPreferences().trackTackles)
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
        this.setContentView(R.layout.activity_football_return);

        this.setupCurrentEvent();
        switchPossessionAtCurrentYardline();
        // Set after the possession switch and before initializeActivity, so the view is
        // initialized with the returning side holding the ball.
        this.currentFootballEvent.hasPossession = true;

        this.initializeActivity();

        if (player1 != null && player1_label != null)
        {
            player1_label.setText(getString(R.string.Football_Team1));
            setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Runner, true);
        }
    }

    @Override
    public Event recordAction()
    {
        if (!(currentEvent instanceof FootballReturnEvent))
        {
            Log.w(TAG, new StringBuilder().append("Unexpected type instead of Return: ")
                    .append(currentEvent.eventType).toString());
            return super.recordAction();
        }
        FootballReturnEvent event = (FootballReturnEvent) currentEvent;

        // Runner fields are cleared first, so an unselected runner saves as null rather than
        // keeping an earlier value.
        event.runnerId = null;
        event.runnerCreatorGuid = null;

        GameRosterItem tagged = (GameRosterItem) player1.getTag();

        if (tagged != null)
        {
            event.runnerId = tagged.playerId;
            event.runnerCreatorGuid = tagged.playerCreatorGuid;
        }
        event.fairCatch = faircatch.isChecked();

        // A Punt in the play takes precedence; the Kick lookup runs only when no Punt is found.
        FootballPuntEvent puntEvent = (FootballPuntEvent) gameState.activePlay
                .<FootballPuntEvent> findFirstEventByType(FootballEventType.Punt);
        if (puntEvent == null)
        {
            FootballKickEvent kickEvent = (FootballKickEvent) gameState.activePlay
                    .<FootballKickEvent> findFirstEventByType(FootballEventType.Kick);
            if (kickEvent == null)
            {
                // A play with neither event fails the save instead of leaving returnType unset.
                throw new BusinessRuleViolationException(
                        "Return event could not find a Punt or Kick in the current play.");
            }
            event.returnType = Kind.Kickoff;
        }
        else
        {
            event.returnType = Kind.Punt;
        }
        return super.recordAction();
    }
}
