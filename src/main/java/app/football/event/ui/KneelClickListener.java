package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

/**
 * An OnClickListener that unchecks the kneel toggle button when badsnap is checked, as
 * both can not be enabled at the same time.
 */
public class KneelClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public KneelClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    @Override
    public void onClick(View v) {
        // Checks badsnap, not the kneel being clicked, and unchecks kneel when badsnap is on;
        // kneel may be null, badsnap must exist.
        if (eventEntry.kneel != null && eventEntry.badsnap.isChecked()) eventEntry.kneel.setChecked(false);
    }
}
