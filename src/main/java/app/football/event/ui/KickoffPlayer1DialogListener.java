/*
 * Turns any kickoff dialog button press into a click on the kickoff screen's player 1 button.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Kickoff;

public class KickoffPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Kickoff kickoff;

    public KickoffPlayer1DialogListener(final Kickoff kickoff) {
        this.kickoff = kickoff;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (kickoff.player1 != null) {
            // This runs whatever listener player1 has. When the screen has no player1 button, the
            // null check makes the press do nothing.
            kickoff.player1.performClick();
        }
    }
}
