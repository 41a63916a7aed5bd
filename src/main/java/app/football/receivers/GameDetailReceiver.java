package app.football.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanex.football.activities.GameDetail;
import com.belsanex.shared.Data.Contest;

public class GameDetailReceiver extends BroadcastReceiver {

    public final GameDetail activity;

    public GameDetailReceiver(GameDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs on every broadcast, with or without extras or sender, and reloads the contest
        // before the title is set.
        activity.mContest = Contest.getByCreatorGuid(activity.database, activity.gameCreatorGuid);
        //update title
        activity.setTitle();
    }
}
