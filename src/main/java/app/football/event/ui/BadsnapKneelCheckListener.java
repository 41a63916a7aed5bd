package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

/**
 * An OnClickListener that unchecks the kneel toggle button when badsnap is checked, as both can
 * not be enabled at the same time.
 */
public class BadsnapKneelCheckListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public BadsnapKneelCheckListener(final EventEntryBase dialog) {
        this.eventEntry = dialog;
    }

    @Override
    public void onClick(final View v) {
        // Only a checked bad snap acts; kneel may be null on screens without it, and unchecking
        // bad snap changes nothing.
        if (eventEntry.badsnap.isChecked()) {
            if (eventEntry.kneel != null && eventEntry.kneel.isChecked()) eventEntry.kneel.setChecked(false);
        }
    }
}
