/*
 * Drives the app from a fresh install under Robolectric: main opens the EULA screen, accepting it
 * leads to sign-in, and a successful sign-in leads to the first-sync screen, which pulls the
 * account's data into the local database. Each test starts from MainActivity with no EULA accepted
 * and no account. setUp installs the providers and starts the local REST server before the
 * activity opens, so its first requests reach that server. tearDown undoes this in reverse order.
 * The FirstRunDriver helpers carry the flow from one screen to the next, and count turns a query's
 * first row into text for compact asserts.
 */
package com.belsanex.shared.activities;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.helper.AndroidHelper;

import com.belsanex.football.AppHost;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.R;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.sync.SyncWorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static com.belsanex.shared.activities.FirstRunDriver.COACH;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_PASSWORD;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.RIVAL_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.acceptEula;
import static com.belsanex.shared.activities.FirstRunDriver.follow;
import static com.belsanex.shared.activities.FirstRunDriver.recordGame;
import static com.belsanex.shared.activities.FirstRunDriver.returnTo;
import static com.belsanex.shared.activities.FirstRunDriver.signIn;
import static com.belsanex.football.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run from the app's start: EULA, sign-in and the first sync. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Started for each test in setUp and stopped in tearDown, so no server outlives its test.
     */
    private StubServer server;
    /**
     * Controller for the MainActivity opened in setUp with a null intent; tests pass it to
     * returnTo so the child screen's result goes back to this activity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Providers go in before the server starts and before any activity opens, so the activity
        // finds them in place when it is created.
        AppHost.installProviders();
        server = AppHost.startServer();
        main = FirstRunDriver.open(MainActivity.class, null);
    }

    @After
    public void tearDown() throws Exception {
        // Activities are closed first, then the server stops, then app state is cleared, so the
        // next test again starts from a fresh install.
        FirstRunDriver.closeAll();
        server.stop();
        AppHost.forgetEarlierApp();
    }

    @Test
    public void acceptingTheEulaLeadsToSignIn() throws Exception {
        EulaActivity eula = follow(main.get(), EulaActivity.class);
        // The EULA text arrives after the screen opens, so the test waits for it to be non-empty
        // before checking its heading.
        waitUntil("the EULA text", () -> eula.mEulaText.getText().length() > 0);
        assertTrue(eula.mEulaText.getText().toString().startsWith("End-User License Agreement"));

        eula.findViewById(R.id.eula_accept).performClick();

        // The "statware-eula" preference is read with a false default, so a missing key counts as
        // not accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        assertTrue(AndroidHelper.getPrefBoolean("statware-eula", false));
        // main moves on to LoginActivity only after it gets the EULA screen's result back.
        returnTo(main, eula);
        follow(main.get(), LoginActivity.class);
    }

    @Test
    public void refusingTheEulaClosesTheApp() {
        EulaActivity eula = follow(main.get(), EulaActivity.class);

        eula.findViewById(R.id.eula_refuse).performClick();
        returnTo(main, eula);

        // Refusing gives RESULT_CANCELED, main finishes instead of opening sign-in, and the
        // acceptance flag stays unset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
        assertTrue(main.get().isFinishing());
        assertFalse(AndroidHelper.getPrefBoolean("statware-eula", false));
    }

    @Test
    public void signingInSavesTheAccountAndStartsTheFirstSync() throws Exception {
        acceptEula(main);

        LoginActivity login = signIn(main, COACH, COACH_PASSWORD);

        // A good sign-in finishes the login screen, keeps the email and holds a device token; the
        // wrong-password test shows the token stays null otherwise.
        assertTrue(login.isFinishing());
        assertEquals(COACH, AndroidHelper.getEmail());
        assertNotNull(AndroidHelper.getDeviceToken());
        returnTo(main, login);
        // MainActivity asked for a full sync (WorkManager's unique work) and hands over to the first-sync screen.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(SyncWorkManager.WORKERS_TAG).get();
        // Exactly one work entry exists under WORKERS_TAG. It is still ENQUEUED because these
        // tests never run the worker; the sync test below runs the pull by hand.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(main.get().isFinishing());
        follow(main.get(), FirstSyncActivity.class);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheSignInScreen() throws Exception {
        acceptEula(main);

        LoginActivity login = signIn(main, COACH, "wrong-password");

        assertFalse(login.isFinishing());
        // The rejection comes back as a dialog whose message view holds err_login_invalid, while
        // the screen stays open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.err_login_invalid),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(AndroidHelper.getDeviceToken());

        // An empty password is caught on the field itself with err_login_password_required, and
        // the screen still does not finish.
        login.mPassword.setText("");
        login.mContinue.performClick();

        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.err_login_password_required), login.mPassword.getError().toString());
    }

    @Test
    public void theFirstSyncPullsTheAccountsDataAndOpensTheMainScreen() throws Exception {
        acceptEula(main);
        returnTo(main, signIn(main, COACH, COACH_PASSWORD));
        // The coach's other device has recorded a game with a touchdown.
        Contest game = recordGame(COACH_SEASON, RIVAL_SEASON, new Date(), false, COACH_SEASON);
        FirstSyncActivity first = follow(main.get(), FirstSyncActivity.class);
        assertEquals(first.getString(R.string.loading_teams),
                ((TextView) first.textSwitcher.getCurrentView()).getText().toString());

        // The pull runs off the main thread, as the worker's would, and FirstSyncActivity finishes
        // once it ends.
        AppHost.inBackground(() -> first.gSyncUtilities.pullAllFromApi(new HashSet<>()));
        waitUntil("the first sync to end", first::isFinishing);

        assertTrue(AndroidHelper.isFirstSync());
        follow(first, MainActivity.class);
        // teams, seasons, players, the game and its event are in the database
        assertEquals("2 2 5 1 1", count(first, "SELECT (SELECT count(*) FROM teams), (SELECT count(*) FROM team_seasons),"
                + " (SELECT count(*) FROM players), (SELECT count(*) FROM games), (SELECT count(*) FROM events)"));
        Contest stored = Contest.getByGameId(first.database, game.gameId);
        assertEquals(game.CreatorGuid, stored.CreatorGuid);
        // The event is tied to its game through gameCreatorGuid, the game's CreatorGuid, and not
        // through the server's gameId.
        assertEquals("1", count(first, "SELECT count(*) FROM events WHERE gameCreatorGuid = ?", stored.CreatorGuid.toString()));
    }

    /**
     * Joins the columns of the first result row with single spaces; the cursor is closed by
     * try-with-resources. The queries here are aggregates, which always return exactly one row, so
     * moveToFirst always finds a row to read.
     */
    private static String count(StatwareBaseActivity activity, String sql, String... args) {
        try (Cursor cursor = activity.database.rawQuery(sql, args)) {
            cursor.moveToFirst();
            StringBuilder out = new StringBuilder();
            // Each column is read with getString, so counts come out as digits; five columns 2, 2,
            // 5, 1 and 1 give "2 2 5 1 1".
            for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i > 0 ? " " : "").append(cursor.getString(i));
            return out.toString();
        }
    }
}
