package app.football.event.ui;

import android.view.View;

import com.belsanex.football.R;
import com.belsanex.football.activities.event.Pass;

public class PassClearListener implements View.OnClickListener {
    public final Pass pass;

    public PassClearListener(final Pass pass) {
        this.pass = pass;
    }

    /**
     * Resetting the result to Incomplete also fires the yardline radio listener, returning the end to
     * the start yardline.
     */
    @Override
    public void onClick(View v) {
        // Initialize result toggle button
        pass.pass_result.check(R.id.result_incomplete);

        // Clear Player 1
        pass.clearPlayerSelectButton(pass.player1);

        // Clear Player 2
        pass.clearPlayerSelectButton(pass.player2);
    }
}
