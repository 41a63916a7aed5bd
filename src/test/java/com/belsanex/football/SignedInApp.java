/*
 * Drives sign-in and sync for tests through the app's own objects: the database, SyncUtilities and
 * Idb are looked up on each call from the RoboGuice injector of the Robolectric application.
 * signIn sets the EULA flag and the credentials, then pulls. pull, push and freshSync assume an
 * app that is already signed in, and freshSync ends in that same pull.
 */
package com.belsanex.football;

import android.database.sqlite.SQLiteDatabase;


import app.helper.AndroidHelper;

import com.belsanex.shared.Data.Idb;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.sync.SyncUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import java.util.Date;
import java.util.HashSet;

/**
 * A signed-in app for the tests of teams and players: the EULA accepted and the credentials saved as
 * EulaActivity and LoginActivity store them, the account's data pulled by the app's own first sync,
 * pushes through the app's own push, and a fresh sync as the database reset does it.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    public static SQLiteDatabase database() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SQLiteDatabase.class);
    }

    public static SyncUtilities sync() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SyncUtilities.class);
    }

    /** Accepts the EULA, saves the credentials and runs the first sync (the pull) to its end. */
    public static void signIn(String email, String deviceToken) throws Exception {
        AndroidHelper.setPrefBoolean(EulaActivity.PREF_EULA_ACCEPTED, true);
        AndroidHelper.saveCredentials(email, deviceToken);
        pull();
    }

    /** The pull of the sync, as the first sync runs it; then the first-sync flags FirstSyncActivity sets. */
    public static void pull() throws Exception {
        AppHost.inBackground(() -> sync().pullAllFromApi(new HashSet<>()));
        // The flags are set only after the pull returns, so a pull that throws leaves them as they
        // were.
        AndroidHelper.setFirstTeamSync(true);
        AndroidHelper.setFirstPlayerSync(true);
        AndroidHelper.setFirstGameSync(true);
        AndroidHelper.setFirstSync(true);
    }

    /** The push of the sync; true when everything went without errors. */
    public static boolean push() throws Exception {
        // pushAllToApi's result is a pair, and only its first part, the success flag, is returned.
        return AppHost.inBackground(() -> sync().pushAllToApi(100, false, new HashSet<>()).first);
    }

    /** Empties the database as the reset in the settings does, then pulls everything again. */
    public static void freshSync() throws Exception {
        // The flag is cleared here and set again at the end of pull, so it is false only while the
        // database is empty.
        AndroidHelper.setFirstSync(false);
        // Rewinds the last successful sync to one millisecond after the epoch.
        AndroidHelper.setLastSuccessfulSync(new Date(1L));
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Idb.class).deleteDatabase();
        pull();
    }

    /** Starts the launcher, MainActivity, and waits for its team season to be chosen from the list. */
    public static MainActivity openMain() throws Exception {
        // setup() takes the activity through create, start and resume before get() returns it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil(() -> main.selectedTeamSeason != null);
        return main;
    }

}
