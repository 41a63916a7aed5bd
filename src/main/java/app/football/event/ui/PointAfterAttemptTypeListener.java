/*
 * Switches the PAT screen between kick, run and pass layouts when the type selection changes. It
 * relabels player 1 and shows or hides the receiver container and the blocked-kick control.
 */
package app.football.event.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.belsanex.football.activities.event.PointAfterAttempt;

/**
 * An update listener used by the {@link PointAfterAttempt} event to adjust the player labels and the visible controls based on the
 * selected type of PAT.
 */
public class PointAfterAttemptTypeListener implements RadioGroup.OnCheckedChangeListener {
    
    public final PointAfterAttempt attempt;
    
    public PointAfterAttemptTypeListener(final PointAfterAttempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The type comes from the checked button's position among the group's children, not its
        // id, so the layout's button order must match the index constants.
        int index = group.indexOfChild(group.findViewById(checkedId));

        if (index == PointAfterAttempt.PAT_TYPE_IDX_KICK) {
            //Kick
            attempt.player1_label.setText(attempt.getString(2131755268));
            // INVISIBLE rather than GONE keeps the space of hidden controls, so the layout does
            // not shift when the type changes.
            attempt.pat_receiver_container.setVisibility(View.INVISIBLE);
            attempt.kickBlocked.setVisibility(View.VISIBLE);
        } else if (index == PointAfterAttempt.PAT_TYPE_IDX_RUN) {
            //Run
            attempt.player1_label.setText(attempt.getString(2131755291));
            attempt.pat_receiver_container.setVisibility(View.INVISIBLE);
            attempt.kickBlocked.setVisibility(View.INVISIBLE);
        } else if (index == PointAfterAttempt.PAT_TYPE_IDX_PASS) {
            //Pass
            attempt.player1_label.setText(attempt.getString(2131755276));
            // Only the pass type sets the player 2 label. Kick and run leave it as last set, since
            // the receiver container holding it is hidden then.
            attempt.player2_label.setText(attempt.getString(2131755289));
            attempt.pat_receiver_container.setVisibility(View.VISIBLE);
            attempt.kickBlocked.setVisibility(View.INVISIBLE);
        }
    }


}
