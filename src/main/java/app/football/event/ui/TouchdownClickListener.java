package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

public class TouchdownClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public TouchdownClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Touchdown excludes a fumble; the end is set to the configured field length, e.g. 100 on
        // a 100-yard field.
        if (eventEntry.touchdown.isChecked()) {
            // If touchdown button is checked - uncheck Ball Fumbled
            if (eventEntry.fumble != null) eventEntry.fumble.setChecked(false);

            // Save the previous yardline
            eventEntry.savedYardLine = eventEntry.yardlineSelector.getEndYardline();

            // Mark yardline end at the end of the field
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.getPreferences().fieldLength;
        } else {
            // Revert to the saved yardline, or the start yardline if none was saved,
            // if touchdown button is unchecked
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.savedYardLine < 0
                    ? eventEntry.currentFootballEvent.yardlineStart
                    : eventEntry.savedYardLine;
        }

        // Syncs the selector to the model after either branch.
        eventEntry.yardlineSelector.setEndYardline(eventEntry.currentFootballEvent.yardlineEnd);
    }
}
