/*
 * Broadcast receiver that reloads the event entry screen's data when another screen announces a
 * change. Intents without extras are ignored, and the sender tag read from the fragment extra
 * filters out broadcasts that this screen sent itself.
 */
package app.football.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanex.football.activities.EventEntryMain;

public class EventEntryReceiver extends BroadcastReceiver {

    public final EventEntryMain activity;

    public EventEntryReceiver(EventEntryMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            String sender = intent.getExtras().getString("com.belsanex.football.activities.GameDetail.key_fragment");
            // ignore broadcasts sent by this screen itself
            if (!"gamecenter.football.activities.EventEntryMain".equals(sender)) {
                activity.loadEventEntryDataTask(true);
            }
        }
    }
}
