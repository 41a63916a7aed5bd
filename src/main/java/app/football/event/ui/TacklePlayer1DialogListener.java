/*
 * Replays a tackle dialog button press as a click on the tackle screen's player 1 button.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Tackle;

public class TacklePlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Tackle tackle;

    public TacklePlayer1DialogListener(final Tackle tackle) {
        this.tackle = tackle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (tackle.player1 != null) {
            // performClick triggers player1's registered listener. The which value is not used,
            // and a null player1 means no action.
            tackle.player1.performClick();
        }
    }
}
