package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

public class GoodClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public GoodClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // A good kick excludes blocked and moves the end to field length; unchecking restores the
        // saved end or, when negative, the start.
        if (eventEntry.good.isChecked()) {
            // If good button is checked - uncheck Blocked
            if (eventEntry.blocked != null && eventEntry.blocked.isChecked()) eventEntry.blocked.setChecked(false);

            // Save the previous yardline
            eventEntry.savedYardLine = eventEntry.yardlineSelector.getEndYardline();

            // Mark yardline end at the end of the field
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.getPreferences().fieldLength;
        } else {
            // Revert to the saved yardline, or the start yardline if none was saved,
            // if good button is unchecked
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.savedYardLine < 0
                    ? eventEntry.currentFootballEvent.yardlineStart
                    : eventEntry.savedYardLine;
        }

        // Syncs the selector to the model after either branch.
        eventEntry.yardlineSelector.setEndYardline(eventEntry.currentFootballEvent.yardlineEnd);
    }
}
