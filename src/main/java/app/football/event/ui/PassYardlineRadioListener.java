package app.football.event.ui;

import android.widget.RadioGroup;

import com.belsanex.football.R;
import com.belsanex.football.activities.event.Pass;

public class PassYardlineRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Pass pass;

    public PassYardlineRadioListener(final Pass pass) {
        this.pass = pass;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Incomplete puts the end back at the start, so no yards are gained; Complete only
        // refreshes the gain points toggle.
        if (checkedId == R.id.result_incomplete) {
            // END Yardline
            pass.yardlineSelector.setEndYardline(pass.currentFootballEvent.yardlineStart);
        } else if (checkedId == R.id.result_complete) {
            pass.updateGainPointsToggleButton();
        }
    }
}
