/*
 * Screen for entering a punt, which records the kicker and, on Next, queues a follow-up Return or
 * Recovery screen depending on the touchback, no-return and blocked toggles. onClick requires a
 * kicker, then queues toggle activities, any follow-up event and penalty activities, in that
 * order, before goToNext. recordAction writes the kicker and the returned, blocked and safety
 * flags onto the FootballPuntEvent.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import app.football.event.ui.PuntPlayer1DialogListener;
import app.helper.AndroidHelper;

import com.belsanex.football.R;
import com.belsanex.football.data.FootballPuntEvent;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.Event;

import roboguice.inject.InjectView;

public class Punt extends EventEntryBase implements View.OnClickListener
{

    public static final String TAG = "ds.fb.Punt";

    /**
     * Bound to the same view id as the blocked toggle on the point-after screen.
     */
    @InjectView(R.id.football_patblocked)
    public ToggleButton kickBlocked;

    @Override
    public void onClick(View view)
    {
        if (view.equals(next))
        {
            // Without a first-player view the tap does nothing: no activities are queued and no
            // navigation happens.
            if (player1 != null)
            {
                GameRosterItem player1_tagged = (GameRosterItem) player1.getTag();

                if (player1_tagged == null)
                {
                    AndroidHelper.showIconDialog(this, null, "Select kicker", "Select a kicker.",
                            new PuntPlayer1DialogListener(this));
                    return;
                }

                this.addActivitiesForToggleButtons();

                // Create the event for Return if the kick wasn't touched back in the endzone
                // AND if there wasn't a block which will add a recovery event.
                if (!this.hasTouchback() && !noreturn.isChecked() && !kickBlocked.isChecked())
                {
                    this.createEvent(FootballEventType.Return, Return.class);
                }
                // A blocked punt queues a Recovery instead of a Return; the two never both happen,
                // because the Return requires this toggle to be unchecked.
                if (kickBlocked.isChecked())
                {
                    this.createEvent(FootballEventType.Recovery, Recovery.class);
                }

                this.addActivitiesForPenaltyToggle();

                this.goToNext();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.sendScreenViewToMetrics(TAG);
        this.setContentView(R.layout.activity_football_punt);

        this.setupCurrentEvent();

        this.initializeActivity();

        if (player1 != null && player1_label != null)
        {
            setupPlayerSelectButton(player1, currentEvent.teamCreatorGuid, FootballPlayerType.Kicker, true);
        }
    }

    @Override
    public Event recordAction()
    {
        if (!(currentEvent instanceof FootballPuntEvent))
        {
            Log.e(TAG, new StringBuilder().append("Unexpected type instead of Punt: ")
                    .append(currentEvent.eventType).toString());
            // Other event screens pass a wrong type to the base recordAction, but here a wrong
            // type or a missing kicker returns null.
            return null;
        }

        FootballPuntEvent event = (FootballPuntEvent) currentEvent;

        GameRosterItem tagged = (GameRosterItem) player1.getTag();

        if (tagged == null)
        {
            Log.e(TAG, "Kicker not set in Punt::recordAction()");
            return null;
        }

        event.kickerId = tagged.playerId;
        event.kickerCreatorGuid = tagged.playerCreatorGuid;
        // A touchback, a no-return or a block means nothing is returned; this matches the condition
        // used in onClick when queuing a Return.
        event.returned = !touchback.isChecked() && !noreturn.isChecked() && !kickBlocked.isChecked();
        event.blocked = kickBlocked.isChecked();
        event.safety = safety.isChecked();

        return super.recordAction();
    }
}
