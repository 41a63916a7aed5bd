package app.football.event.ui;

import android.widget.RadioGroup;

import com.belsanex.football.activities.event.Penalty;

/**
 * A RadioGroup listener that re-evaluates the penalty end yardline when the selection changes.
 */
public class PenaltyRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Penalty penalty;

    public PenaltyRadioListener(final Penalty penalty) {
        this.penalty = penalty;
    }
    
    /**
     * Any change, including a cleared selection, recomputes the end yardline.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // re-evaluate the end yardline
        penalty.updateEndYardline();
    }
    
}
