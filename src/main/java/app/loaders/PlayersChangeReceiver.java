/*
 * Turns each received broadcast into onContentChanged on its PlayersLoader, so a started loader
 * reloads and a stopped one is marked changed.
 */
package app.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayersChangeReceiver extends BroadcastReceiver {
    public final PlayersLoader loader;

    public PlayersChangeReceiver(final PlayersLoader loader){
        this.loader=loader;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.loader.onContentChanged();
    }
}
