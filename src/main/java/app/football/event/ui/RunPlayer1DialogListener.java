/*
 * Forwards a run dialog button press to the run screen's player 1 button as a click.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Run;

public class RunPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Run run;

    public RunPlayer1DialogListener(final Run run) {
        this.run = run;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (run.player1 != null) {
            // Every dialog choice leads here alike. It is skipped when the screen lacks a player1
            // button.
            run.player1.performClick();
        }
    }
}
