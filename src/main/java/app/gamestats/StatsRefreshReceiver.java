/*
 * Refreshes the owning fragment's stats when a broadcast arrives, but only while its activity is
 * able to show them.
 */
package app.gamestats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler to refresh the game stats view.
 */
public class StatsRefreshReceiver extends BroadcastReceiver {
    /**
     * Constructor
     * @param owner GameStatsFragment
     */
    public StatsRefreshReceiver(final GameStatsFragment owner) {
        gameStatsFragment = owner;
    }

    public void onReceive(final Context context, final Intent intent) {
        final Activity activity = gameStatsFragment.getActivity();

        // Skips the refresh if the fragment has no activity, the activity is finishing, or stats
        // are hidden; the cast throws ClassCastException unless the activity implements
        // GameStatsHost.
        if (activity != null && !activity.isFinishing() &&
                ((GameStatsHost)activity).isGameStatsVisible()) {
            GameStatsFragment.refreshStats(gameStatsFragment);
        }
    }

    /**
     * Parent fragment where stats displayed.
     */
    public final GameStatsFragment gameStatsFragment;
}
