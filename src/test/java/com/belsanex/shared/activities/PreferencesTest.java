/*
 * Exercises the settings screen reached from the main screen's menu: sign-out, database reset, the
 * code-guarded endpoint editor, the sync status dialog and the toggles. setUp signs in, opens
 * MainActivity through WorkDriver and runs the queued sync once, so every test starts with one
 * team stored. WorkDriver also lets tests inspect and run the sync work the app queues.
 * openSettings keeps the starting intent in opened, so a test can later hand the screen's result
 * back to main. click, press and message drive AlertDialogs, and teams counts the stored teams.
 */
package com.belsanex.shared.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.helper.AndroidHelper;

import com.belsanex.football.AppHost;
import com.belsanex.football.activities.FootballPreferences;
import com.belsanex.shared.App;
import com.belsanex.shared.R;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.sync.WorkDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the main screen's menu after the first background sync. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    StubServer server;
    WorkDriver work;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        work = new WorkDriver(RuntimeEnvironment.getApplication());
        server = AppHost.startServer();
        // The account is signed in before MainActivity opens, and the sync it queues runs at once,
        // so the coach's team is already stored.
        WorkDriver.signIn("coach@example.com", "touchdown1");
        main = work.open(MainActivity.class, null);
        work.runQueuedSync();
    }

    @After
    public void tearDown() {
        server.stop();
        // uninstall clears what setUp installed, so the next test starts fresh.
        work.uninstall();
    }

    /**
     * Set by openSettings and reused by receiveResult, which matches a result to the intent that
     * asked for it.
     */
    Intent opened;

    Preferences openSettings() {
        shadowOf(main).clickMenuItem(R.id.mnu_main_settings);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FootballPreferences.class.getName(), opened.getComponent().getClassName());
        // The settings entry starts FootballPreferences, which is opened here with that same
        // intent.
        return work.open(FootballPreferences.class, opened);
    }

    static AlertDialog click(Preferences prefs, int viewId) {
        prefs.findViewById(viewId).performClick();
        // Idling the main looper runs posted work, so the dialog the click shows is already the
        // latest one. The cast fails if it is not an AlertDialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog built from a custom layout has no message view, and that case gives an empty
        // string.
        return message == null ? "" : message.getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    int teams() {
        try (Cursor cursor = main.database.rawQuery("SELECT count(*) FROM teams", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void signOutForgetsTheAccountAndItsDataAndAsksForSignIn() throws Exception {
        Preferences prefs = openSettings();
        // Confirming the preferences_changeusername dialog signs out and finishes settings with
        // RESULT_OK.
        press(click(prefs, R.id.preferences_changeusername), DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs.isFinishing());
        assertEquals(Preferences.RESULT_OK, shadowOf(prefs).getResultCode());
        // The email is kept while both tokens become empty strings and the teams table is emptied.
        assertEquals("coach@example.com", AndroidHelper.getEmail());
        assertEquals("", AndroidHelper.getDeviceToken());
        assertEquals("", AndroidHelper.getAuthToken());
        assertEquals(0, teams());

        // On RESULT_OK, main finishes and starts a fresh MainActivity, and that new instance goes
        // straight to LoginActivity.
        shadowOf(main).receiveResult(opened, Preferences.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = work.open(MainActivity.class, restart);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the reload queued by the reset cannot sign in: it ends without rescheduling
        work.runQueuedSync();
        assertNull(work.queuedSync());
        assertEquals(0, teams());
    }

    @Test
    public void resetDatabaseEmptiesItAndReloadsFromTheServer() throws Exception {
        assertEquals(1, teams());
        Preferences prefs = openSettings();
        // Confirming the reset empties the database, clears the first-sync flag and queues a
        // reload with a delay of 1.
        press(click(prefs, R.id.preferences_resetdb), DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, teams());
        assertFalse(AndroidHelper.isFirstSync());
        assertEquals("Database cleared. Reloading data from server...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, work.queuedDelay());
        work.runQueuedSync();
        // Running the queued reload brings the one team back and records "Success" as the last
        // sync message.
        assertEquals(1, teams());
        assertEquals("Success", AndroidHelper.getLastSyncMessage());
    }

    @Test
    public void endpointEditorOpensForTheCodeAndSavesOnlyValidUrls() throws Exception {
        String rest = AndroidHelper.getRestUrl();
        Preferences prefs = openSettings();

        AlertDialog code = click(prefs, R.id.preferences_endpoint);
        ((EditText) code.findViewById(R.id.preferences_endpoints_code)).setText("1234");
        // A wrong code shows an "Invalid code" dialog and no editor.
        press(code, DialogInterface.BUTTON_POSITIVE);
        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid code", message(invalid));

        code = click(prefs, R.id.preferences_endpoint);
        ((EditText) code.findViewById(R.id.preferences_endpoints_code)).setText(" 2468 ");
        // The right code with spaces around it is still accepted and opens the editor, filled with
        // the current endpoints.
        press(code, DialogInterface.BUTTON_POSITIVE);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText restEdit = editor.findViewById(R.id.preferences_resturl_input_edit);
        EditText dashEdit = editor.findViewById(R.id.preferences_dashboardurl_input_edit);
        assertEquals(rest, restEdit.getText().toString());

        restEdit.setText(rest + "/");
        // A REST URL ending in a slash is refused with a toast, and the saved URL stays as it was.
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid endpoints", ShadowToast.getTextOfLatestToast());
        assertEquals(rest, AndroidHelper.getRestUrl());

        // Each press dismisses the editor, so it is shown again; its fields keep their text.
        editor.show();
        editor.findViewById(R.id.preferences_endpoint_production).performClick();
        assertEquals("https://api.scoresync.example/v1.2", restEdit.getText().toString());
        // The preset buttons fill both fields: after the staging one, the saved REST URL is the
        // staging one too, not the production value typed before.
        editor.findViewById(R.id.preferences_endpoint_staging).performClick();
        assertEquals("https://dashboard-stage.scoresync.example", dashEdit.getText().toString());
        press(editor, DialogInterface.BUTTON_POSITIVE);

        assertEquals("New endpoints saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("https://api-stage.scoresync.example/v1.2", AndroidHelper.getRestUrl());
        assertEquals("https://dashboard-stage.scoresync.example", AndroidHelper.getDashboardUrl());
        // Saving new endpoints clears the email and both tokens, so the app must sign in again
        // against them.
        assertEquals("", AndroidHelper.getEmail());
        assertEquals("", AndroidHelper.getDeviceToken());
        assertEquals("", AndroidHelper.getAuthToken());

        // a plain http URL without a trailing slash, the stub's own, is saved too
        editor.show();
        restEdit.setText(rest);
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("New endpoints saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(rest, AndroidHelper.getRestUrl());
    }

    @Test
    public void syncStatusShowsTheStateForcesASyncAndOpensTheSyncLog() throws Exception {
        Preferences prefs = openSettings();
        AlertDialog status = click(prefs, R.id.preferences_syncstatus);
        // as Activity.showDialog does on a phone; Robolectric's shadow of it calls only the two-argument form
        prefs.onPrepareDialog(Preferences.DLG_SYNCSTATUS, status, null);
        // The neutral button is enabled because no sync is running, as the message's "no"
        // confirms.
        assertTrue(status.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        String text = message(status);
        assertTrue(text, text.contains("Currently synchronizing? no"));
        assertTrue(text, text.contains("Last sync message: Success"));
        assertTrue(text, text.contains("Players to send: 0"));

        press(status, DialogInterface.BUTTON_NEUTRAL);
        // Forcing a sync queues it with a delay of 1 and sets a forced push.
        assertEquals(1, work.queuedDelay());
        assertTrue(prefs.gSyncWorkManager.getForcePush());

        status = click(prefs, R.id.preferences_syncstatus);
        // The positive button opens the sync log; its entries load in the background, so the test
        // waits until the progress view is gone.
        press(status, DialogInterface.BUTTON_POSITIVE);
        Intent log = shadowOf(prefs).getNextStartedActivity();
        SyncLogActivity logScreen = work.open(SyncLogActivity.class, log);
        AppHost.waitUntil(() -> logScreen.mProgress.getVisibility() == View.GONE);
        ListView entries = logScreen.mListView;
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) all.append(entries.getAdapter().getItem(i)).append('\n');
        // Both entries come from setUp's sync: the timer's start and the successful pull.
        assertTrue(all.toString(), all.toString().contains("Sync timer running synchronization..."));
        assertTrue(all.toString(), all.toString().contains("Pull synchronization succeeded."));
    }

    @Test
    public void togglesStoreAnalyticsAndSyncNotificationChoices() throws Exception {
        Preferences prefs = openSettings();
        View analytics = prefs.findViewById(R.id.preferences_allowga);
        // The first click turns analytics on. Each check reads the preference with the opposite
        // default, so a missing key fails it.
        analytics.performClick();
        assertTrue(AndroidHelper.getAppPrefBoolean("ALLOW_GOOGLE_ANALYTICS", false, App.mContext));
        assertFalse(GoogleAnalyticsProvider.getGaAnalytics().getAppOptOut());
        analytics.performClick();
        assertFalse(AndroidHelper.getAppPrefBoolean("ALLOW_GOOGLE_ANALYTICS", true, App.mContext));
        assertTrue(GoogleAnalyticsProvider.getGaAnalytics().getAppOptOut());

        // One click on preferences_showsync turns sync notifications on.
        prefs.findViewById(R.id.preferences_showsync).performClick();
        assertTrue(AndroidHelper.isSyncNotificationShown());

        // network use is switched only in debug builds; this flavour is not one
        assertEquals(View.GONE, prefs.chkAllowNetwork.getVisibility());
    }
}
