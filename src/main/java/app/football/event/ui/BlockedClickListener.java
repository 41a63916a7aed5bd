/*
 * Keeps the blocked and good toggles of an event entry screen apart: when a click leaves blocked
 * checked, this listener unchecks good.
 */
package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

public class BlockedClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public BlockedClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Only a checked blocked acts. Unchecking it leaves good untouched, and screens without a
        // good toggle are skipped by the null check.
        if (eventEntry.blocked.isChecked()) {
            // If blocked button is checked - uncheck Good
            if (eventEntry.good != null && eventEntry.good.isChecked()) eventEntry.good.setChecked(false);
        }
    }
}
