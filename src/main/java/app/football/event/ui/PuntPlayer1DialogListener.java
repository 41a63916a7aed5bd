/*
 * Converts a punt dialog button press into a click on the punt screen's player 1 button.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Punt;

public class PuntPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Punt punt;

    public PuntPlayer1DialogListener(final Punt punt) {
        this.punt = punt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (punt.player1 != null) {
            // The click runs player1's listener. The choice index is ignored, and nothing happens
            // if player1 is null.
            punt.player1.performClick();
        }
    }
}
