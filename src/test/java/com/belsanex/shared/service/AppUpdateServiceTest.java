/*
 * Tests the update offer from the main screen and from the settings page. setUp reads the stub
 * server's default seed JSON and overwrites its first Versions entry. It writes the result to a
 * temporary file and points the stubs.data system property at that file only while startServer
 * runs. It then signs in and opens MainActivity, whose own update check drives the first test.
 * Both tests end by pressing the dialog's positive button and checking that the link Intent was
 * started.
 */
package com.belsanex.shared.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belsanex.football.AppHost;
import com.belsanex.football.activities.FootballPreferences;
import com.belsanex.shared.R;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.activities.Preferences;
import com.belsanex.shared.sync.WorkDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check (AppUpdateService, its VersionCheckTask and the versions call), against a
 * stub server that publishes version 1.1 (code 2) of the app, which has code 1 installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {

    /**
     * The link the seed advertises; pressing the update button must open exactly this URL.
     */
    static final String LINK = "https://downloads.scoresync.example/football";

    StubServer server;
    WorkDriver work;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        work = new WorkDriver(RuntimeEnvironment.getApplication());
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first Versions entry is changed; the rest of the seed stays as in the default
        // file.
        JsonObject version = seed.getAsJsonArray("Versions").get(0).getAsJsonObject();
        version.addProperty("Version", "1.1");
        version.addProperty("VersionCode", 2);
        version.addProperty("FriendlyName", "Football 1.1");
        version.addProperty("LinkUrl", LINK);
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", seedFile.getPath());
        try {
            server = AppHost.startServer();
        } finally {
            // Clearing the property in finally keeps a failed or finished start from leaving this
            // seed for later tests.
            System.clearProperty("stubs.data");
        }
        WorkDriver.signIn("coach@example.com", "touchdown1");
        main = work.open(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        server.stop();
        work.uninstall();
    }

    static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog with no message view yields "", so the waitUntil condition is simply false
        // instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    static void pressUpdate(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run before the test reads the started Intent.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMainScreenOffersTheNewerVersionOnceADay() throws Exception {
        // The main screen's check finishes asynchronously, so the test polls until the latest
        // dialog is the update alert with the expected text.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("Version 1.1 (Football 1.1) is available."));
        pressUpdate((AlertDialog) ShadowDialog.getLatestDialog());

        assertEquals(LINK, shadowOf(main).getNextStartedActivity().getDataString());
        // Once the offer has been shown and accepted, shouldCheck returns false, so the main
        // screen does not ask again straight away.
        assertFalse(main.gAppUpdateSvc.shouldCheck());
    }

    @Test
    public void theSettingsCheckOffersTheNewerVersionAndOpensItsLink() throws Exception {
        shadowOf(main).clickMenuItem(R.id.mnu_main_settings);
        Preferences prefs = work.open(FootballPreferences.class, shadowOf(main).getNextStartedActivity());
        for (int check = 0; check < 2; check++) {   // a later check asks If-Modified-Since and keeps the answer
            prefs.findViewById(R.id.preferences_app_update).performClick();
            // The check has finished once the settings page's task field is back to null.
            AppHost.waitUntil(() -> prefs.mUpdateAvailableAsyncTask == null);
            // The toast compares version codes, installed 1 against published 2, not the version
            // names.
            assertEquals("The current version of the app (1) is older than the publicly available version (2)",
                    ShadowToast.getTextOfLatestToast());
            assertTrue(prefs.dlgAppUpdate.isShowing());
            pressUpdate(prefs.dlgAppUpdate);
            // Each pass must start a new ACTION_VIEW Intent for the link, so the second check,
            // with the server's cached answer, must still offer the update.
            Intent link = shadowOf(prefs).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(LINK, link.getDataString());
        }
    }
}
