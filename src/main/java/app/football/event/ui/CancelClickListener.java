package app.football.event.ui;

import android.app.Activity;
import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

/**
 * An OnClickListener that closes the event entry screen without saving.
 */
public class CancelClickListener implements View.OnClickListener {
    public final EventEntryBase eventEntry;

    public CancelClickListener(final EventEntryBase eventEntry) {
        this.eventEntry = eventEntry;
    }

    /**
     * Result code 0 matches Activity.RESULT_CANCELED, so the caller treats the screen as
     * cancelled; it is set before finish so it is delivered.
     */
    @Override
    public void onClick(View v) {
        // Result code = 0 (cancel)
        eventEntry.setResult(Activity.RESULT_CANCELED);

        // Close the screen
        eventEntry.finish();
    }
}
