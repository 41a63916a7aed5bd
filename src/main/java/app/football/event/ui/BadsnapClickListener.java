package app.football.event.ui;

import android.view.View;

import com.belsanex.football.activities.event.EventEntryBase;

/**
 * An OnClickListener that unchecks the badsnap toggle button when kneel is checked, as
 * both can not be enabled at the same time.
 */
public class BadsnapClickListener implements View.OnClickListener {
	public final EventEntryBase eventEntry;

	public BadsnapClickListener(final EventEntryBase entryBase) {
		this.eventEntry = entryBase;
	}

	@Override
	public void onClick(final View v) {
		// Unchecks badsnap whenever kneel is on; badsnap may be null, kneel must exist on this
		// screen.
		if (eventEntry.badsnap != null && eventEntry.kneel.isChecked()) eventEntry.badsnap.setChecked(false);
	}

}
