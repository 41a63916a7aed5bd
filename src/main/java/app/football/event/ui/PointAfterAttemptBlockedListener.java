/*
 * Unchecks the blocked-kick toggle when the PAT result radio group changes to the good result, so
 * good and blocked are not both set.
 */
package app.football.event.ui;

import android.widget.RadioGroup;

import com.belsanex.football.activities.event.PointAfterAttempt;

public class PointAfterAttemptBlockedListener implements RadioGroup.OnCheckedChangeListener {
    public final PointAfterAttempt attempt;

    public PointAfterAttemptBlockedListener(final PointAfterAttempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // The checked button's position among the group's children, not its id, is compared with
        // the constant, so button order in the layout matters.
        int index = group.indexOfChild(group.findViewById(checkedId));

        if (index == PointAfterAttempt.PAT_RESULT_IDX_GOOD) {
            attempt.kickBlocked.setChecked(false);
        }
    }

}
