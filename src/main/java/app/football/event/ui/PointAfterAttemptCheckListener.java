/*
 * Whenever the attached toggle becomes checked, this listener forces the PAT result radio group to
 * its no-score choice.
 */
package app.football.event.ui;

import android.widget.CompoundButton;

import com.belsanex.football.R;
import com.belsanex.football.activities.event.PointAfterAttempt;

public class PointAfterAttemptCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PointAfterAttempt attempt;

    public PointAfterAttemptCheckListener(final PointAfterAttempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only the change to checked acts, and unchecking leaves the result alone. Calling check
        // also fires the result group's own change listener.
        if (isChecked) {
        	attempt.pat_result.check(R.id.pat_result_no);
        }
    }
    
}
