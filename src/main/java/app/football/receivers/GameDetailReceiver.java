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
        // The game state writes its game back with each play, so it takes the reloaded one too.
        if (activity.gameState.game != null && activity.gameState.game.CreatorGuid.equals(activity.gameCreatorGuid)) {
            activity.gameState.game = activity.mContest;
        }
        //update title
        activity.setTitle();
    }
}
