/*
 * Handles a click on the run screen: if kneel is checked it unchecks bad snap, and on every click
 * it clears the player 1 selection.
 */
package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.Run;

public class RunClickListener implements View.OnClickListener {
    public final Run run;

    public RunClickListener(Run run) {
        this.run = run;
    }

    @Override
    public void onClick(View v) {
        // If Kneel button is checked - uncheck Bad Snap
        if (run.kneel.isChecked()) {
            // Bad snap is optional on this screen, hence the null check. It is unchecked only when
            // actually checked.
            if (run.badsnap != null && run.badsnap.isChecked()) run.badsnap.setChecked(false);
        }

        // Clear Player 1
        run.clearPlayerSelectButton(run.player1);
    }
}
