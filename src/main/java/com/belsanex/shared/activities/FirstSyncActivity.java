/*
 * Shows progress during the app's first data sync. onCreate registers one receiver for six sync
 * broadcast actions. As each handled category broadcast arrives, the receiver records a first-sync
 * flag through AndroidHelper and moves the TextSwitcher on to the next category's loading message.
 * The overall completion action records the general flag, opens MainActivity and closes this
 * screen. A failure broadcast only changes the text after repeated tries. onDestroy unregisters
 * the receiver.
 */
package com.belsanex.shared.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;

import app.helper.AndroidHelper;

import com.belsanex.shared.R;
import com.belsanex.shared.sync.SyncUtilities;
import com.google.inject.Inject;

public class FirstSyncActivity extends StatwareBaseActivity {
    public static final String TAG = "ds.FirstSyncActivity";

    public SyncUpdateReceiver syncReceiver;

    @Inject @NonNull
    public SyncUtilities gSyncUtilities;

    public TextSwitcher textSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewToMetrics(TAG);

        setContentView(R.layout.first_sync_activity);

        textSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher);
        // The teams message stays on screen until a broadcast replaces it.
        textSwitcher.setCurrentText(getString(R.string.loading_teams));

        // One receiver instance is registered for every action, and that same instance is what
        // onDestroy hands to unregisterSyncUpdateReceiver.
        syncReceiver = new SyncUpdateReceiver();
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_my_teams");
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_all_players");
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_all_games");
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_all_events");
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_all");
        gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_failure");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        gSyncUtilities.unregisterSyncUpdateReceiver(syncReceiver);
    }

    private class SyncUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch(intent.getAction()) {

                // Teams
                case "com.belsanex.service.update_category_my_teams":
                    // Each category case first records that category's first sync as done, then
                    // shows the message for the following category.
                    AndroidHelper.setFirstTeamSync(true);

                    textSwitcher.setText(getString(R.string.loading_players));

                    break;

                // Players
                case "com.belsanex.service.update_category_all_players":
                    AndroidHelper.setFirstPlayerSync(true);

                    textSwitcher.setText(getString(R.string.loading_games));

                    break;

                // Games
                case "com.belsanex.service.update_category_all_games":
                    AndroidHelper.setFirstGameSync(true);

                    textSwitcher.setText(getString(R.string.loading_events));

                    break;

                // All
                case "com.belsanex.service.update_category_all":
                    AndroidHelper.setFirstSync(true);

                    // Calling finish after startActivity takes this screen off the back stack, so
                    // Back from MainActivity does not return to the sync screen.
                    Intent intent2 = new Intent(FirstSyncActivity.this, MainActivity.class);
                    startActivity(intent2);
                    finish();

                    break;

                case "com.belsanex.service.update_category_failure":
                    // Earlier failures leave the current text in place. Only once getSyncTries
                    // reports 3 or more does the failure message appear.
                    if (gSyncUtilities.getSyncTries() >= 3) {
                        textSwitcher.setText(getString(R.string.loading_failure));
                    }

                    break;
            }
        }
    }
}
