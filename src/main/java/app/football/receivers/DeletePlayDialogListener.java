package app.football.receivers;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helper.AndroidHelper;

import com.belsanex.football.activities.GameDetail;
import com.belsanex.football.activities.PlayDetail;
import com.belsanex.shared.Data.Event;

import java.util.Locale;

public class DeletePlayDialogListener implements DialogInterface.OnClickListener {

    public final PlayDetail playDetail;

    public DeletePlayDialogListener(PlayDetail playDetail) {
        this.playDetail = playDetail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //check the data is in the expected state - if not, remind user to reload before continuing
        //get the activity from the fragment; bail if it or any required object is missing
        GameDetail activity = (GameDetail) playDetail.getActivity();
        // Any missing object cancels the whole delete, so nothing is half done.
        if (activity != null &&
                activity.database != null &&
                activity.eventFactory != null &&
                activity.gameCreatorGuid != null &&
                playDetail.mFirstEventInPlayForDeleteDlg != null) {

            // The format string is built only when WARN logging is on for the tag. %f requires
            // PlayNumberInGame to be a floating-point value, or format throws.
            if (Log.isLoggable("ds.fb.EventList", Log.WARN)) {
                Log.w("ds.fb.EventList",
                        String.format(Locale.US, "Deleting play number %f (%s) in game %s",
                                playDetail.mFirstEventInPlayForDeleteDlg.PlayNumberInGame, playDetail.mFirstEventInPlayForDeleteDlg.CreatorGuid.toString(),
                                activity.gameCreatorGuid.toString()));
            }
            //delete all events that match the play number of the first event in the play the user selected to delete
            Event.deleteByPlayNumberInGame(
                    activity.database,
                    activity.eventFactory,
                    activity.gameCreatorGuid,
                    playDetail.mFirstEventInPlayForDeleteDlg.CreatorGuid);

            playDetail.refreshPlayList(); //refresh immediately in the current activity before broadcasting
            // The sender extra lets each receiver skip its own broadcast. PlayDetailReceiver
            // compares this exact string, while EventEntryReceiver compares another and reloads.
            LocalBroadcastManager
                    .getInstance(activity)
                    .sendBroadcast(
                            new Intent("com.belsanex.football.activities.GameDetail.refresh")
                                    .putExtra("com.belsanex.football.activities.GameDetail.key_fragment",
                                            "gamecenter.football.Activities.PlayDetail"));

        } else {
            // Nothing is deleted and no broadcast is sent.
            Log.w("ds.fb.EventList", "Activity or required object missing. Play will not be deleted.");
            AndroidHelper.showDialog(
                    playDetail.getContext(),
                    "Play not deleted",
                    "Please try again reload and try again.");
        }
    }
}
