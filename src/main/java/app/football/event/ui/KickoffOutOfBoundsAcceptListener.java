/*
 * Handles the accept choice of the kickoff out-of-bounds penalty dialog: it records the answer on
 * the kickoff screen, then re-runs that screen's click handling.
 */
package app.football.event.ui;

import android.content.DialogInterface;
import android.view.View;

import com.belsanex.football.activities.event.Kickoff;

public class KickoffOutOfBoundsAcceptListener implements DialogInterface.OnClickListener {
    public final Kickoff kickoff;
    public final View view;


    public KickoffOutOfBoundsAcceptListener(final Kickoff kickoff, final View view) {
        this.kickoff = kickoff;
        this.view = view;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        kickoff.approvedOutOfBoundsPenalty = true;
        kickoff.acceptedOutOfBoundsPenalty = true;
        // Both flags are set before this call so the re-run onClick sees the answer, using the
        // view captured at construction.
        kickoff.onClick(view);
    }
}
