/*
 * Clears the touchback toggle whenever a click leaves onside checked, so this click never leaves
 * both set.
 */
package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

public class OnsideClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public OnsideClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Touchback is unchecked without reading its state. A screen without a touchback toggle is
        // skipped, and unchecking onside does nothing.
        if (eventEntry.onside.isChecked()) {
            // If onside button is checked; clear touchback
            if (eventEntry.touchback != null) eventEntry.touchback.setChecked(false);
        }
    }
}
