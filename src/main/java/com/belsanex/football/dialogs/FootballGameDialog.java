package com.belsanex.football.dialogs;

import android.os.Bundle;
import android.view.View;

import com.belsanex.shared.dialogs.GameDialog;
import com.belsanex.shared.enums.GameType;

/**
 * An extension of <code>GameDialog</code> for the football platform.
 */
public class FootballGameDialog extends GameDialog {
    public static final String TAG = "ds.fb.FootballGameDialog";

    @Override
    public void init(View view) {
        // The base init must run first, since gameTypeAdapter is used right after and is only read
        // here, not created.
        super.init(view);

        // football does not support tournament
        gameTypeAdapter.remove(GameType.Tournament);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is reported under this class's TAG so metrics can tell football dialogs from
        // the shared base.
        sendScreenViewToMetrics(TAG);
    }
}
