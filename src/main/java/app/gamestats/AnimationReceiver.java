/*
 * On any broadcast, refreshes the host fragment's stats and then plays its refresh animation on
 * the stats view.
 */
package app.gamestats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler to animation receiver used to trigger fragment animation.
 */
public class AnimationReceiver extends BroadcastReceiver {
	/**
	 * Constructor
	 * @param host Parent fragment.
	 */
	public AnimationReceiver(final GameStatsFragment host) {
		this.host = host;
	}

	public void onReceive(final Context context, final Intent intent) {
		// Stats are refreshed before the animation starts; the context and intent are never read.
		GameStatsFragment.refreshStats(host);
		
		GameStatsFragment.getStatsView(host).startAnimation(GameStatsFragment.getRefreshAnimation(host));
	}

	/**
	 * Host fragment.
	 */
	public final GameStatsFragment host;
}
