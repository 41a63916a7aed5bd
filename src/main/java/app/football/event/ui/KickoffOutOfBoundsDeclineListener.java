/*
 * Handles the decline choice of the kickoff out-of-bounds penalty dialog: it records the answer on
 * the kickoff screen, then re-runs the kickoff click handling.
 */
package app.football.event.ui;

import android.content.DialogInterface;
import android.view.View;

import com.belsanex.football.activities.event.Kickoff;

public class KickoffOutOfBoundsDeclineListener implements DialogInterface.OnClickListener {
    public final Kickoff kickoff;
    public final View view;


    public KickoffOutOfBoundsDeclineListener(final Kickoff kickoff, final View view) {
        this.kickoff = kickoff;
        this.view = view;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The approved flag is true here too, so the question counts as answered. Only the
        // accepted flag differs from the accept handler.
        kickoff.approvedOutOfBoundsPenalty = true;
        kickoff.acceptedOutOfBoundsPenalty = false;
        kickoff.onClick(view);
    }
}
