package com.belsanex.football;

import android.database.sqlite.SQLiteDatabase;


import app.helper.AndroidHelper;

import com.belsanex.shared.Data.Idb;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.sync.SyncUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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
        inBackground(() -> sync().pullAllFromApi(new HashSet<>()));
        AndroidHelper.setFirstTeamSync(true);
        AndroidHelper.setFirstPlayerSync(true);
        AndroidHelper.setFirstGameSync(true);
        AndroidHelper.setFirstSync(true);
    }

    /** The push of the sync; true when everything went without errors. */
    public static boolean push() throws Exception {
        return inBackground(() -> sync().pushAllToApi(100, false, new HashSet<>()).first);
    }

    /** Empties the database as the reset in the settings does, then pulls everything again. */
    public static void freshSync() throws Exception {
        AndroidHelper.setFirstSync(false);
        AndroidHelper.setLastSuccessfulSync(new Date(1L));
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Idb.class).deleteDatabase();
        pull();
    }

    /** Starts the launcher, MainActivity, and waits for its team season to be chosen from the list. */
    public static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.selectedTeamSeason != null);
        return main;
    }

    /** Runs the call on a thread of its own, as the sync worker does, idling the main looper meanwhile. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Throwable t) {
                result.set(t);
            }
        });
        thread.start();
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper();
            thread.join(20);
        }
        ShadowLooper.idleMainLooper();
        if (result.get() instanceof Exception) throw (Exception) result.get();
        if (result.get() instanceof Throwable) throw new AssertionError(result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper between checks with the
     * clock moved on, as a phone's runs (the loaders' update throttle posts their next load ahead).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
