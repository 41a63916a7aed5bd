package app.football.event.ui;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import app.text.MessageBuilder;

import com.belsanex.football.activities.event.Penalty;
import com.belsanex.football.controls.YardlineSelector;

public class PenaltySpotOfFoulListener implements CompoundButton.OnCheckedChangeListener {
    public final Penalty penalty;
    
    // The yardline selector to turn on/off
    public final YardlineSelector selector;
    
    // The spot of foul toggle button this listener belongs to
    public final ToggleButton button;

    public PenaltySpotOfFoulListener(final Penalty penalty, final YardlineSelector selector, final ToggleButton button) {
        this.penalty = penalty;
        this.selector = selector;
        this.button = button;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // turn on/off yardline selector
        if (isChecked) {
            // GONE, not INVISIBLE, frees the selector's layout space.
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
        
        // update the manual spot of foul state
        if (button.equals(penalty.penalty_spotoffoul1)) {
        	penalty.isOffensiveManualSpotOfFoulOn = isChecked;
        } else if (button.equals(penalty.penalty_spotoffoul2)) {
        	penalty.isDefensiveManualSpotOfFoulOn = isChecked;
        } else {
			Log.e("ds.fb.event.Penalty", MessageBuilder.start("Unexpected SpotOfFoul toggle button clicked: ")
					.append(button)
					.toString());
        }

        // Update the end yardline values
        penalty.updateEndYardline();
    }
}
