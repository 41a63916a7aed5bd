package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

public class SafetyClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public SafetyClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Checking saves the current end so unchecking can restore it; a negative saved value
        // means nothing was saved.
        if (eventEntry.safety.isChecked()) {
            // If safety button is checked

            // Save the previous yardline
            eventEntry.savedYardLine = eventEntry.yardlineSelector.getEndYardline();

            // Mark yardline end at 0
            eventEntry.currentFootballEvent.yardlineEnd = 0;
        } else {
            // Revert to the saved yardline, or the start yardline if none was saved,
            // if safety button is unchecked
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.savedYardLine < 0
                    ? eventEntry.currentFootballEvent.yardlineStart
                    : eventEntry.savedYardLine;
        }

        // Pushes the model value to the selector in both branches so they never disagree.
        eventEntry.yardlineSelector.setEndYardline(eventEntry.currentFootballEvent.yardlineEnd);
    }
}
