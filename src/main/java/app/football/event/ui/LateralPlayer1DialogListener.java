/*
 * Forwards a lateral dialog button press to the lateral screen's player 1 button as a click.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.Lateral;

public class LateralPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final Lateral lateral;

    public LateralPlayer1DialogListener(final Lateral lateral) {
        this.lateral = lateral;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forward the click to the player 1 button
        if (lateral.player1 != null) {
            // The button pressed (which) is not examined, so every dialog choice triggers the same
            // player1 click.
            lateral.player1.performClick();
        }
    }
}
