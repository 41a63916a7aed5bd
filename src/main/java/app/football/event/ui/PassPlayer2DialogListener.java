/*
 * Relays a pass dialog button press to the pass screen's player 2 button as a click.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Pass;

public class PassPlayer2DialogListener implements DialogInterface.OnClickListener {
    public final Pass pass;

    public PassPlayer2DialogListener(final Pass pass) { this.pass = pass; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 2 button
        if (pass.player2 != null) {
            // Runs player2's listener, whatever dialog button was pressed. It is skipped when
            // there is no player2.
            pass.player2.performClick();
        }
    }
}
