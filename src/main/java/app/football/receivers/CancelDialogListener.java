/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button was pressed;
 * the constructor ignores the given activity.
 */
package app.football.receivers;

import android.content.DialogInterface;

import com.belsanex.football.activities.PlayDetail;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(PlayDetail activity) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
