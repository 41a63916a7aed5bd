/*
 * A JUnit rule that drives the app through its own screens for the game tests. before() clears
 * earlier state, starts the stub server and saves a coach's device token. start() records each
 * activity's controller, so after() can close them newest first, stop the server and clear static
 * state. startMain waits for the games list, createGame fills the new-game dialog through the
 * opponent picker, and openGame opens the first game row. openNewGame chains these with a push.
 * scoreboard() reads the scoreboard's digit images back into text for assertions.
 */
package com.belsanex.football;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.models.Game;
import app.network.RestMethods;

import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.football.controls.Scoreboard;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.SearchNode;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.activities.OpponentPickerActivity;
import com.belsanex.shared.dialogs.GameDialog;
import com.belsanex.shared.sync.SyncUtilities;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The games tests' way through the app, as a rule: the app's providers, the stub service and a
 * coach signed in as LoginActivity and the EULA leave it, whose team came with the app's own pull;
 * then MainActivity, a game made in its new-game dialog (the opponent found through the picker's
 * search) and the game opened from the games list.
 */
public final class GameHost extends ExternalResource {

    public static final String OPPONENT = "Lakeside Tigers";

    public StubServer server;
    public MainActivity main;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        AppHost.installProviders();
        server = AppHost.startServer();
        // The device token is fetched off the main thread and then handed to SignedInApp together
        // with the same email.
        SignedInApp.signIn("coach@example.com",
                AppHost.inBackground(() -> RestMethods.authorizeDevice("coach@example.com", "touchdown1").DeviceToken));
    }

    @Override
    protected void after() {
        // The screens close as the app is left, taking their receivers off the (static) broadcast
        // manager, so that no later test's broadcasts reach them.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
        server.stop();
        try {
            AppHost.forgetEarlierApp();
        } catch (Exception e) {
            // Failures here become AssertionError because after() cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the phone does, and closes it after the test. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, as
        // launching it on a phone would.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Kept so that after() can close it and recreate() can find it.
        started.add(controller);
        return controller.get();
    }

    /** Recreates a started activity, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                // The controller now holds the new instance; the reference the caller passed in is
                // the old one.
                controller.recreate();
                ShadowLooper.idleMainLooper();
                return (T) controller.get();
            }
        }
        // Only activities started through start() can be recreated.
        throw new AssertionError("not started here: " + activity);
    }

    public static SyncUtilities sync() {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SyncUtilities.class);
    }

    /** The sync's push, as SyncWorker runs it. */
    public void push() throws Exception {
        // Any exception from the push is rethrown to the test.
        AppHost.inBackground(() -> sync().pushAllToApi(100, true, new HashSet<>()));
    }

    /** MainActivity with the games list of the coach's team. */
    public MainActivity startMain() throws Exception {
        main = start(MainActivity.class, null);
        // Ready once the games fragment has a view and its list has an adapter, so later helpers
        // can read its rows.
        AppHost.waitUntil(() -> games() != null && games().getView() != null
                && ((ListView) games().getView().findViewById(R.id.games_list)).getAdapter() != null);
        return main;
    }

    public Fragment games() {
        return main.getSupportFragmentManager().findFragmentByTag("TAG_GAMES");
    }

    /** The new-game dialog of the games list's menu. */
    public GameDialog newGameDialog() {
        Shadows.shadowOf(main).clickMenuItem(R.id.mnu_main_new_game);
        ShadowLooper.idleMainLooper();
        return (GameDialog) main.getSupportFragmentManager().findFragmentByTag(GameDialog.class.getName());
    }

    /** Makes a game at home against OPPONENT, found by the picker's search, and saves it. */
    public GameDialog createGame() throws Exception {
        GameDialog dialog = newGameDialog();
        // The opponent field launches the picker through an intent. Robolectric only records that
        // intent, so the picker is started from it by hand.
        dialog.mOpposingTeam.performClick();
        Intent pick = Shadows.shadowOf(main).getNextStartedActivity();
        OpponentPickerActivity picker = start(OpponentPickerActivity.class, pick);
        // The picker's first task must finish before a search is typed. The search's task must
        // then finish with OPPONENT among the results.
        AppHost.waitUntil(() -> picker.mTask == null);
        picker.mSearch.setText("lake");
        picker.mSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> picker.mTask == null && position(picker.mList, OPPONENT) >= 0);
        int position = position(picker.mList, OPPONENT);
        picker.mList.performItemClick(null, position, position);
        AppHost.waitUntil(picker::isFinishing);
        // The picker's result is delivered back to MainActivity by hand, which fills the dialog's
        // opponent before save.
        Shadows.shadowOf(main).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        dialog.mSave.performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static int position(ListView list, String title) {
        // The adapter is checked on each round because it may still be null while the list loads.
        // -1 means not found yet, which the waits rely on.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SearchNode && title.equals(((SearchNode) item).Title)) return i;
        }
        return -1;
    }

    /** The game of the games list, opened as a click on its row opens it. */
    public GameDetail openGame() throws Exception {
        ListView list = games().getView().findViewById(R.id.games_list);
        AppHost.waitUntil(() -> gamePosition(list) >= 0);
        int position = gamePosition(list);
        list.performItemClick(null, position, position);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        GameDetail detail = start(GameDetail.class, intent);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static int gamePosition(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The first row holding a Game is taken; other rows are skipped.
            if (list.getAdapter().getItem(i) instanceof Game) return i;
        }
        return -1;
    }

    /** From the app's start: a new game, pushed, opened from the games list. */
    public GameDetail openNewGame() throws Exception {
        startMain();
        createGame();
        // the list's loader recalculates and saves the new game's score: let it finish before the
        // push, whose reply it would otherwise overwrite with the row it read before
        ListView list = games().getView().findViewById(R.id.games_list);
        AppHost.waitUntil(() -> gamePosition(list) >= 0);
        push();
        return openGame();
    }

    public Contest game() {
        // The first contest from the app's own database, read through MainActivity, so startMain
        // must have run.
        return Contest.getAll(main.database, true).get(0);
    }

    public static EventEntryMain entry(FragmentActivity detail) {
        return fragment(detail, EventEntryMain.class);
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        // Returns null when no fragment of the class is attached.
        return null;
    }

    /** A dialog fragment shown under its class name, as the game screens show theirs. */
    public static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> cls) {
        // Idles first, so a dialog shown by a click just before is committed. The result is null
        // when none is shown.
        ShadowLooper.idleMainLooper();
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    /** One number of the game's stored rows, e.g. "SELECT count(*) FROM events". */
    public long query(String sql, String... args) {
        try (Cursor cursor = main.database.rawQuery(sql, args)) {
            // Returns -1 when the query gives no row; only the first column of the first row is
            // read.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * What the scoreboard shows: "home-visitor mm:ss Q<quarter> <down>&<to go> @<ball on> <H|V>"
     * (the team whose possession icon is lit), read from its digit images; "-" for a blank digit.
     */
    public static String scoreboard(Scoreboard board) {
        // Example: "00-00 12:00 Q1 3&07 @35 H" is no score, 12:00 on the clock, first quarter,
        // third down, 7 to go, ball on the 35, possession icon in the home state.
        return pair(board, board.homeScoreViews) + "-" + pair(board, board.visitorScoreViews)
                + " " + pair(board, board.timeMinuteViews) + ":" + pair(board, board.timeSecondViews)
                + " Q" + digit(board, board.quarterView) + " " + digit(board, board.downView)
                + "&" + pair(board, board.yardsToFirstViews) + " @" + pair(board, board.ballOnViews)
                + " " + (board.leftPossessionIcon.getColorFilter() == null ? "H" : "V");
    }

    private static String pair(Scoreboard board, ImageView[] views) {
        // views[1] is the tens digit and views[0] the ones, so they are joined in that order.
        return digit(board, views[1]) + digit(board, views[0]);
    }

    private static String digit(Scoreboard board, ImageView view) {
        for (Drawable[] set : new Drawable[][]{board.digitDrawables, board.timeDigitDrawables}) {
            // Drawables are compared by identity against both digit sets, and the index of the
            // match is the digit. The view must therefore hold one of the board's own drawables.
            for (int i = 0; i < 10; i++) if (set[i] == view.getDrawable()) return Integer.toString(i);
        }
        return "-";
    }
}
