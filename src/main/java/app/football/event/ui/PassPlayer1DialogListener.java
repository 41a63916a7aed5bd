/*
 * Relays a pass dialog button press to the pass screen's player 1 button by simulating a click.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Pass;

public class PassPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Pass pass;

    public PassPlayer1DialogListener(final Pass pass) {
        this.pass = pass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (pass.player1 != null) {
            // performClick invokes player1's own listener. A null player1 makes the press a no-op.
            pass.player1.performClick();
        }
    }
}
