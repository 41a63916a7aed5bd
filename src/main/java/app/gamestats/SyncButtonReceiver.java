/*
 * On any broadcast, switches the stats view's sync button to its syncing label and disables it.
 */
package app.gamestats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.belsanex.shared.R;

/**
 * Handler to update the sync button state.
 */
public class SyncButtonReceiver extends BroadcastReceiver {
	/**
	 * Constructor
	 * @param host Parent fragment.
	 */
	public SyncButtonReceiver(final GameStatsFragment host) {
		this.host = host;
	}

	public void onReceive(final Context context, final Intent intent) {
		// Expects the stats view to contain a Button with id sync; nothing in this class enables
		// it again.
		final Button syncButton = ((Button)GameStatsFragment.getStatsView(host).findViewById(R.id.sync));
		
		syncButton.setText(R.string.btn_stats_syncing);
		syncButton.setEnabled(false);
	}

	/**
	 * Host fragment.
	 */
	public final GameStatsFragment host;
}
