package app.football.event.ui;

import com.belsanex.football.activities.event.Penalty;
import com.belsanex.football.controls.YardlineSelector;

/**
 * A YardlineEndListener that re-evaluates the penalty end yardline if the value was changed by the user.
 */
public class PenaltyYardlineListener implements YardlineSelector.YardlineEndListener {
    public final Penalty penalty;

    public PenaltyYardlineListener(final Penalty penalty) {
        this.penalty = penalty;
    }


    @Override
    public void onYardlineEndChanged(YardlineSelector selector, int oldEndYardline, int newEndYardline, boolean fromUser) {
        // Only user edits recompute, so updateEndYardline setting the selector itself does not
        // loop.
        if (fromUser) {
            penalty.updateEndYardline();
        }
    }
}
