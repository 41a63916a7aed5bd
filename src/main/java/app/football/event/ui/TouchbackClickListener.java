package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;
import com.belsanex.football.enums.FootballEventType;

public class TouchbackClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public TouchbackClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Checking saves the end before overwriting; a negative saved value falls back to the
        // start yardline.
        if (eventEntry.touchback.isChecked()) {
            // Save the previous yardline
            eventEntry.savedYardLine = eventEntry.yardlineSelector.getEndYardline();
            // The play's first event decides the spot: a pass gives yardline 0 and clears
            // touchdown, otherwise the field length.
            if (FootballEventType.Pass.equals(eventEntry.gameState.activePlay.firstFootballEvent.eventType)) {
                // Pass play: mark yardline end at 0 and clear the touchdown button
                eventEntry.currentFootballEvent.yardlineEnd = 0;
                if (eventEntry.touchdown != null) eventEntry.touchdown.setChecked(false);
            } else {
                // Otherwise mark yardline end at the end of the field
                eventEntry.currentFootballEvent.yardlineEnd = eventEntry.getPreferences().fieldLength;
            }
        } else {
            // Revert to the saved yardline, or the start yardline if none was saved,
            // if touchback button is unchecked
            eventEntry.currentFootballEvent.yardlineEnd = eventEntry.savedYardLine < 0
                    ? eventEntry.currentFootballEvent.yardlineStart
                    : eventEntry.savedYardLine;
        }

        // Syncs the selector to the model after either branch.
        eventEntry.yardlineSelector.setEndYardline(eventEntry.currentFootballEvent.yardlineEnd);
    }
}
