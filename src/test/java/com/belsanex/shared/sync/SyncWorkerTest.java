/*
 * Tests of the app's background sync, driven through WorkDriver: by the time setUp ends a sync
 * work is already queued, and each test runs queued passes one at a time, then checks the rows
 * stored, the last sync message, SyncWorkManager's try and success counters and the delay of the
 * work the pass queued next. Nothing runs unless a test calls runQueuedSync, so every step between
 * passes is observed before the next one starts. setUp and tearDown build and remove all shared
 * state for each test: tearDown stops the server, and WorkDriver closes the activities it opened
 * and drops its WorkManager.
 */
package com.belsanex.shared.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;

import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.football.AppHost;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.activities.FirstRunDriver;
import com.belsanex.shared.activities.FirstSyncActivity;
import com.belsanex.shared.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static com.belsanex.shared.activities.FirstRunDriver.COACH_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.RIVAL_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.listedGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background sync: passes of SyncWorker run by WorkManager (WorkDriver), from the app's start,
 * against the stub server; then the rules by which a pass reschedules the next (sync.md §2).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest {

    StubServer server;
    WorkDriver work;
    MainActivity main;
    /**
     * The app's own SyncWorkManager, reached through the main screen; the tests read its try and
     * success counters after each pass.
     */
    SyncWorkManager manager;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        // The driver must exist before MainActivity opens, because its constructor installs the
        // WorkManager the app will get. The server must be up before signIn, which authorizes the
        // device against it.
        work = new WorkDriver(RuntimeEnvironment.getApplication());
        server = AppHost.startServer();
        WorkDriver.signIn("coach@example.com", "touchdown1");
        main = work.open(MainActivity.class, null);
        manager = main.gSyncUtilities.gSyncWorkManager;
    }

    @After
    public void tearDown() {
        server.stop();
        // uninstall destroys the activities opened through work and clears the WorkManager
        // delegate, so the next test's driver starts alone.
        work.uninstall();
    }

    /**
     * Counts the rows of a table. The name is concatenated into the SQL, so callers pass fixed
     * table names. A count query always gives one row, so moveToFirst is not checked.
     */
    static int count(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** The sync after the first one waits 15 min: the pass pulls, and the app's new player is pushed. */
    @Test
    public void aPassPullsWhatTheServerHasAndPushesWhatTheAppSaved() throws Exception {
        // The work already queued after setUp waits 15 min, which is 900000 ms.
        assertEquals(15 * 60 * 1000, work.queuedDelay());
        work.runQueuedSync();

        TeamSeason season = TeamSeason.getMyTeams(main.database).iterator().next();
        assertEquals("Riverside Hawks", season.teamName);
        assertEquals(3, count(main.database, "players"));
        assertEquals("Success", AndroidHelper.getLastSyncMessage());
        // A successful pass resets the try counter to 0 and queues the next full sync at
        // DEFAULT_FULL_SYNC_TIME.
        assertEquals(0, manager.getSyncTries());
        assertEquals(SyncWorkManager.DEFAULT_FULL_SYNC_TIME, work.queuedDelay());

        // saved as the player dialog saves it: a push pass is queued 15 s out
        Player player = new Player(season.teamSeasonId, season.CreatorGuid);
        player.FirstName = "Ann";
        player.LastName = "Lee";
        player.JerseyNumber = "9";
        player.submitToApi(main.database, main.gSyncUtilities);
        assertEquals(15 * 1000, work.queuedDelay());
        work.runQueuedSync();

        Player pushed = Player.getByCreatorGuid(main.database, player.CreatorGuid);
        // The pushed row now has an id above 200000. SubmittedOn and PostedOn are cleared, and no
        // row is left new or modified, so nothing waits for a later push.
        assertTrue(pushed.PlayerId > 200000);
        assertNull(pushed.SubmittedOn);
        assertNull(pushed.PostedOn);
        assertTrue(Player.getNewOrModified(main.database).isEmpty());
        assertEquals(SyncWorkManager.DEFAULT_FULL_SYNC_TIME, work.queuedDelay());
    }

    /** Failed pushes wait at least 1, 5, 30 and 150 min from the 3rd, 6th, 9th and 12th try; the 15th stops. */
    @Test
    public void failedPassesBackOffThenStop() throws Exception {
        work.runQueuedSync();
        TeamSeason season = TeamSeason.getMyTeams(main.database).iterator().next();
        // With no active network, every pass below ends with "No network connection". The player
        // saved next keeps a push pending.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Player player = new Player(season.teamSeasonId, season.CreatorGuid);
        player.FirstName = "Ann";
        player.JerseyNumber = "9";
        player.submitToApi(main.database, main.gSyncUtilities);

        // One entry per try, with index tries - 1. Tries 1 and 2 wait 15 s. Tries 3 to 5 wait
        // 60000 ms (1 min), tries 6 to 8 wait 300000 ms (5 min), tries 9 to 11 wait 1800000 ms (30
        // min), and tries 12 to 14 wait 9000000 ms (150 min). For example, try 3 reads
        // expected[2], which is 60000.
        long[] expected = {15000, 15000, 60000, 60000, 60000, 300000, 300000, 300000, 1800000, 1800000, 1800000,
                9000000, 9000000, 9000000};
        for (int tries = 1; tries <= expected.length; tries++) {
            work.runQueuedSync();
            assertEquals("try " + tries, tries, manager.getSyncTries());
            assertEquals("try " + tries, expected[tries - 1], work.queuedDelay());
            assertEquals("No network connection", AndroidHelper.getLastSyncMessage());
        }
        // The 15th pass queues nothing. Afterwards the try counter reads 12, not 15.
        work.runQueuedSync();
        assertNull(work.queuedSync());
        assertEquals(12, manager.getSyncTries());
        // the failure notification's path runs; SyncNotifier posts nothing (it is switched off)
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        // The player still has SubmittedOn set, so its change stays waiting to be pushed.
        assertNotNull(Player.getNewOrModified(main.database).get(0).SubmittedOn);
    }

    /** After 15 successful full syncs the worker stops rescheduling; a new change starts it again. */
    @Test
    public void fifteenSuccessfulPassesEndTheSchedule() throws Exception {
        // Passes 1 to 14 each add one success and queue the next full sync. The 15th pass, below,
        // queues nothing.
        for (int pass = 1; pass < 15; pass++) {
            work.runQueuedSync();
            assertEquals(pass, manager.getSyncSuccesses());
            assertEquals(SyncWorkManager.DEFAULT_FULL_SYNC_TIME, work.queuedDelay());
        }
        work.runQueuedSync();
        assertNull(work.queuedSync());

        // A new push request resets the success counter to 0 and queues a pass 15 s out.
        main.gSyncUtilities.startNonForcedPushSync();
        assertEquals(0, manager.getSyncSuccesses());
        assertEquals(15 * 1000, work.queuedDelay());
    }

    /** A failing call ends the pass through SyncWorker's exception report (real Google Analytics) and is retried. */
    @Test
    public void anUnreachableServerIsReportedAndRetried() throws Exception {
        // The server is stopped before Refresh, so the pass's first call cannot connect.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.mnu_main_refresh);
        // Refresh queues its work with an initial delay of 1 ms.
        assertEquals(1, work.queuedDelay());
        UUID first = work.queuedSync().getId();

        work.runQueuedSync();

        assertTrue(AndroidHelper.getLastSyncMessage(), AndroidHelper.getLastSyncMessage().contains("Failed to connect"));
        assertEquals(1, manager.getSyncTries());
        assertEquals(1, work.queuedDelay());
        // The retry is a new work with a new id, again 1 ms out. The failed work is not left
        // enqueued.
        assertTrue(!first.equals(work.queuedSync().getId()));
        // Nothing was pulled, so the teams table stays empty.
        assertEquals(0, count(main.database, "teams"));
    }

    /** Failed passes are broadcast; from the 3rd on, the first-sync screen says so and the main screen's progress hides. */
    @Test
    public void failedPassesAreReportedOnTheScreens() throws Exception {
        server.stop();
        // Waiting for the main screen's loader to finish means the progress view's visibility
        // checked below comes from the failed passes.
        AppHost.waitUntil("the main screen's team load", () -> !main.mLoaderRunning);
        FirstSyncActivity first = work.open(FirstSyncActivity.class, null);

        for (int tries = 1; tries <= 3; tries++) {
            work.runQueuedSync();
            // After tries 1 and 2, the progress stays VISIBLE and the first-sync text is
            // loading_teams. After the 3rd try, the progress is GONE and the text is
            // loading_failure.
            assertEquals("try " + tries, tries < 3 ? View.VISIBLE : View.GONE, main.mProgress.getVisibility());
            assertEquals("try " + tries, first.getString(tries < 3 ? R.string.loading_teams : R.string.loading_failure),
                    ((TextView) first.textSwitcher.getCurrentView()).getText().toString());
        }
    }

    /** A touchdown that the other device adds to a listed 0-0 game is listed and stored after the Refresh pass. */
    @Test
    public void aRefreshListsAndStoresTheScoreOfPulledEvents() throws Exception {
        Contest game = FirstRunDriver.recordGame(COACH_SEASON, RIVAL_SEASON, new Date(), false);
        work.runQueuedSync();
        MainActivity list = FirstRunDriver.mainScreen(work.open(MainActivity.class, null));
        AppHost.waitUntil("the game listed 0-0", () -> listedGames(list).size() == 1 && listedGames(list).get(0).homeScore == 0);
        // The touchdown goes straight to the server through RestMethods, as another device would
        // send it. The app can only learn of it from the pull of the Refresh pass.
        assertFalse(RestMethods.pushEvents(FirstRunDriver.gson(),
                Collections.<Event>singletonList(FirstRunDriver.touchdown(game, COACH_SEASON, 1))).hasErrors());

        shadowOf(list).clickMenuItem(R.id.mnu_main_refresh);
        work.runQueuedSync();

        // The touchdown makes the listed home score 6, and the stored game row reads the same.
        AppHost.waitUntil("the game listed 6-0", () -> listedGames(list).size() == 1 && listedGames(list).get(0).homeScore == 6);
        Contest stored = Contest.getByGameId(list.database, game.gameId);
        assertEquals("6-0", stored.homeScore + "-" + stored.awayScore);
    }

    /** With network use turned off the pass fails at once and nothing is queued. */
    @Test
    public void aPassWithNetworkTurnedOffFails() throws Exception {
        AndroidHelper.setNetworkAllowed(false);
        UUID pass = work.queuedSync().getId();

        work.runQueuedSync();

        // The pass ends FAILED instead of being retried, so no sync work is queued and no teams
        // are stored.
        assertEquals(WorkInfo.State.FAILED, work.workManager.getWorkInfoById(pass).get().getState());
        assertNull(work.queuedSync());
        assertEquals(0, count(main.database, "teams"));
    }
}
