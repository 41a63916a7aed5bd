/*
 * Handles a dialog button by replaying a click on the field goal screen's player 1 button, so that
 * button's own click handling runs.
 */
package app.football.event.ui;

import android.content.DialogInterface;

import com.belsanex.football.activities.event.FieldGoal;

public class FieldGoalPlayer1DialogListener implements DialogInterface.OnClickListener {
    public final FieldGoal fieldGoal;

    public FieldGoalPlayer1DialogListener(final FieldGoal fieldGoal) {
        this.fieldGoal = fieldGoal;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Forward the click to the player 1 button
        if (fieldGoal.player1 != null) {
            // performClick runs player1's registered listener. The dialog and which arguments are
            // ignored, so every dialog button does the same.
            fieldGoal.player1.performClick();
        }
    }
}
