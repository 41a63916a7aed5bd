/*
 * Passes every broadcast it receives to its TeamsLoader as onContentChanged, reloading a started
 * loader or flagging a stopped one.
 */
package app.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TeamsChangeReceiver extends BroadcastReceiver {
    public final TeamsLoader loader;

    public TeamsChangeReceiver(final TeamsLoader loader){
        this.loader=loader;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.loader.onContentChanged();
    }
}
