/*
 * Puts a signed-in coach in front of one synced home game against the rival and opens GameDetail
 * on it. It then drives the chain of event activities that a play button starts. Chain keeps the
 * open activities and the intents that started them in two deques of equal length. Each action
 * works on the last screen and idles the main looper. It then opens the activity that screen
 * started, or, once the screen is finishing, returns every result down the chain to GameDetail.
 * start comes before openGame, and stop ends each test.
 */
package com.belsanex.football.activities.event;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import app.network.RestMethods;

import com.belsanex.football.AppHost;
import com.belsanex.football.R;
import com.belsanex.football.SignedInApp;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.football.activities.PlayDetail;
import com.belsanex.football.controls.Scoreboard;
import com.belsanex.football.controls.YardlineSelector;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.activities.GameBaseActivity;
import com.belsanex.shared.activities.GameDetailIntent;
import com.belsanex.shared.dialogs.TimePickerDialogFragment;
import com.belsanex.shared.enums.GameType;
import com.belsanex.shared.sync.SyncUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import roboguice.RoboGuice;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plays tests' way into a game (the coach signed in, a game against the rival made and the game
 * screen opened) and a driver of the chain of event screens a play button starts.
 */
public final class PlayHost {

    public static final int PLAYER1 = R.id.button_player1;
    public static final int PLAYER2 = R.id.button_player2;

    /**
     * Entry i is the jersey keypad's key for digit i, so player() presses JERSEY_KEYS[c - '0'] for
     * each character c; a non-digit falls out of range.
     */
    private static final int[] JERSEY_KEYS = {R.id.playerselector_b00, R.id.playerselector_b01, R.id.playerselector_b02,
            R.id.playerselector_b03, R.id.playerselector_b04, R.id.playerselector_b05, R.id.playerselector_b06,
            R.id.playerselector_b07, R.id.playerselector_b08, R.id.playerselector_b09};
    /**
     * The clock keypad's keys, indexed by digit in the same way and used by clock(String).
     */
    private static final int[] CLOCK_KEYS = {R.id.n0, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7,
            R.id.n8, R.id.n9};

    private PlayHost() {
    }

    /**
     * The app's start for a test as a new process has it (no WorkManager, local broadcast receivers
     * or game state left by an earlier test in this JVM), then AppHost's providers and the stub
     * server.
     */
    public static StubServer start() throws Exception {
        AppHost.installProviders();
        return AppHost.startServer();
    }

    /** Stops the stub server and leaves no app state behind for the next test in this JVM. */
    public static void stop(StubServer server) throws Exception {
        // A null server, as when start threw, is skipped; the app state is forgotten either way.
        if (server != null) server.stop();
        AppHost.forgetEarlierApp();
    }

    /** A sync pass as the app's worker runs it: pull, then push, which must go without errors. */
    public static void syncNow() throws Exception {
        SignedInApp.pull();
        // Asserting here stops the test at a failed push rather than later at missing server data.
        assertTrue("push failed", SignedInApp.push());
    }

    /**
     * The coach signed in (LoginActivity's call, then the EULA, credentials and first sync) and the
     * rival fetched as the opponent picker does; a home game against it made as the game dialog
     * saves one, and synced; then the game screen opened as the games list opens it.
     */
    public static GameDetail openGame() throws Exception {
        // The device token comes from the stub server through the app's authorizeDevice call, run
        // in the background; signIn then also pulls.
        SignedInApp.signIn("coach@example.com",
                AppHost.inBackground(() -> RestMethods.authorizeDevice("coach@example.com", "touchdown1").DeviceToken));
        SyncUtilities sync = SignedInApp.sync();
        // The rival is processed as an incoming team so that it is stored locally before both team
        // seasons are read back below.
        AppHost.inBackground(() -> sync.processIncomingTeam(
                RestMethods.getTeamForSport(App.getContext().getSport(), null, 10002L, null), Collections.singleton(10002L)));

        SQLiteDatabase db = SignedInApp.database();
        TeamSeason mine = TeamSeason.getByTeamSeasonId(db, 10001L);
        TeamSeason rival = TeamSeason.getByTeamSeasonId(db, 10002L);
        // Each side carries both its team season id and its team's creator guid, and the game is
        // made on behalf of the coach's own team.
        Contest contest = new Contest();
        contest.homeTeamSeasonId = mine.teamSeasonId;
        contest.homeTeamCreatorGuid = mine.CreatorGuid;
        contest.awayTeamSeasonId = rival.teamSeasonId;
        contest.awayTeamCreatorGuid = rival.CreatorGuid;
        contest.onBehalfOfTeamSeasonId = mine.teamSeasonId;
        contest.gameType = GameType.Regular.toString();
        contest.startDateTime = new Date();
        contest.timeZone = TimeZone.getDefault().getID();
        contest.submitToApi(db, sync);
        // The full pull and push runs before the screen opens, so the screen loads a game that has
        // already been synced.
        syncNow();

        Intent intent = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(GameDetailIntent.class)
                .createIntent(RuntimeEnvironment.getApplication());
        intent.putExtra(GameBaseActivity.INTENT_GAMECREATORGUID, contest.CreatorGuid.toString());
        intent.putExtra(GameBaseActivity.INTENT_TEAMCONTEXT, mine.CreatorGuid.toString());
        GameDetail detail = Robolectric.buildActivity(GameDetail.class, intent).setup().get();
        // The entry tab and its scoreboard appear only after setup returns, so without this wait
        // callers would meet a null scoreboard.
        AppHost.waitUntil(() -> entry(detail) != null && entry(detail).scoreboard != null);
        return detail;
    }

    public static EventEntryMain entry(GameDetail detail) {
        return tab(detail, EventEntryMain.class);
    }

    /**
     * Returns the first attached fragment of the type, or null when none is attached yet; the wait
     * in openGame relies on that null.
     */
    private static <T extends Fragment> T tab(GameDetail detail, Class<T> type) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * What the entry tab's scoreboard shows: "home-visitor down&toGo ballOn side quarter time",
     * e.g. "7-0 1&10 40 H 1 12:00" (side: H when home has the ball; a blank digit reads 0).
     */
    public static String board(GameDetail detail) {
        Scoreboard sb = entry(detail).scoreboard;
        // Locale.US keeps the digits ASCII. The side is H when the left possession icon has no
        // color filter and V when it has one.
        return String.format(Locale.US, "%d-%d %d&%d %d %s %d %02d:%02d", number(sb.digitDrawables, sb.homeScoreViews),
                number(sb.digitDrawables, sb.visitorScoreViews), digit(sb.digitDrawables, sb.downView),
                number(sb.digitDrawables, sb.yardsToFirstViews), number(sb.digitDrawables, sb.ballOnViews),
                sb.leftPossessionIcon.getColorFilter() == null ? "H" : "V", digit(sb.digitDrawables, sb.quarterView),
                number(sb.timeDigitDrawables, sb.timeMinuteViews), number(sb.timeDigitDrawables, sb.timeSecondViews));
    }

    private static int number(Object[] digits, ImageView[] views) {
        // views[1] is the tens digit and views[0] the ones digit, so images of 1 and 2 in that
        // order read 12.
        return digit(digits, views[1]) * 10 + digit(digits, views[0]);
    }

    /**
     * The drawable is matched by reference against the first ten entries of the digit array, so
     * only the array's own objects are recognised.
     */
    private static int digit(Object[] digits, ImageView view) {
        for (int i = 0; i < 10; i++) {
            if (digits[i] == view.getDrawable()) return i;
        }
        return 0;
    }

    /** How many plays the plays tab lists. */
    public static int playsListed(GameDetail detail) {
        // requireView throws while the plays tab has no view.
        return ((ListView) tab(detail, PlayDetail.class).requireView().findViewById(R.id.play_list)).getAdapter().getCount();
    }

    /** The events the server keeps for the coach's team, read with the app's own call. */
    public static List<Event> serverEvents() throws Exception {
        TeamSeason mine = TeamSeason.getByTeamSeasonId(SignedInApp.database(), 10001L);
        return AppHost.inBackground(() -> RestMethods.getEventsForTeamSeasons(Collections.singleton(mine), null, null).GameEvents);
    }

    /** The server's events as their types, a play's in order, plays split by "|": "Run Tackle|Run". */
    public static String serverPlays() throws Exception {
        // Each event's type is appended in server order. The separator before it is a space when
        // its PlayNumberInGame equals the previous one, and "|" otherwise. So events of types A, B
        // and C with play numbers 1, 1 and 2 give "A B|C". A play whose events are not next to
        // each other shows as two groups.
        StringBuilder plays = new StringBuilder();
        Double play = null;
        for (Event event : serverEvents()) {
            if (play != null) plays.append(event.PlayNumberInGame.equals(play) ? " " : "|");
            play = event.PlayNumberInGame;
            plays.append(event.eventType.getType());
        }
        return plays.toString();
    }

    /**
     * A play being recorded: the screens the chain has open, first to last, each with the intent
     * that started it. Actions work on the last one.
     */
    public static final class Chain {
        /**
         * The game screen, which receives the first screen's result when the chain closes.
         */
        public final GameDetail detail;
        /**
         * screens and intents grow and shrink together in open and close, so the last intent is
         * always the one that started the last screen.
         */
        public final Deque<EventEntryBase> screens = new ArrayDeque<>();
        private final Deque<Intent> intents = new ArrayDeque<>();

        /** Presses a play button of the entry tab and opens the screen it starts. */
        public Chain(GameDetail detail, View playButton) {
            this(detail, playButton, -1);
        }

        /** Presses the special teams button and picks the kind of play: kickoff, punt, field goal or try (0 to 3). */
        public static Chain special(GameDetail detail, int choice) {
            return new Chain(detail, entry(detail).play_special, choice);
        }

        private Chain(GameDetail detail, View playButton, int choice) {
            this.detail = detail;
            playButton.performClick();
            // Idling lets the click's posted work run, so the choice dialog or the started intent
            // exists before it is read.
            ShadowLooper.idleMainLooper();
            if (choice >= 0) {
                // The latest dialog is taken as the kind-of-play list. performItemClick needs a
                // row view, so one is built from the adapter for the chosen position.
                ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
                ShadowLooper.idleMainLooper();
            }
            // The first screen is started by the game activity, so its intent is read from detail.
            open(detail);
        }

        public EventEntryBase screen() {
            // Null once the chain has closed, since close empties the deque.
            return screens.peekLast();
        }

        private void open(Activity from) {
            // getNextStartedActivity consumes the intent, so each started screen is opened only
            // once.
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no screen started", intent);
            Class<? extends EventEntryBase> screen;
            try {
                // asSubclass throws ClassCastException when the started activity is not an
                // EventEntryBase, and a missing class fails the test as an AssertionError.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(EventEntryBase.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // The intent is kept for close, which hands it to receiveResult as the request whose
            // result comes back.
            intents.add(intent);
            screens.add(Robolectric.buildActivity(screen, intent).setup().get());
        }

        /** Clicks a view of the screen (a toggle, a radio button). */
        public Chain click(int id) {
            screen().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            return this;
        }

        /** Checks the radio button at the index of the group (the try's kind and result have no ids). */
        public Chain choose(int groupId, int index) {
            ((ViewGroup) screen().findViewById(groupId)).getChildAt(index).performClick();
            ShadowLooper.idleMainLooper();
            return this;
        }

        /** Picks the penalty named in one of the Penalty screen's type spinners. */
        public Chain penalty(int spinnerId, String name) {
            Spinner spinner = screen().findViewById(spinnerId);
            for (int i = 0; i < spinner.getCount(); i++) {
                // Spinner items are maps. The penalty's name is read under
                // Penalty.PENALTY_TYPE_MAP_KEY, and the first match is selected.
                if (name.equals(((Map<?, ?>) spinner.getItemAtPosition(i)).get(Penalty.PENALTY_TYPE_MAP_KEY))) {
                    spinner.setSelection(i);
                    ShadowLooper.idleMainLooper();
                    return this;
                }
            }
            throw new AssertionError("no penalty " + name);
        }

        /** Picks a player for the button with the player dialog's jersey keypad. */
        public Chain player(int buttonId, String jersey) {
            click(buttonId);
            // The dialog exists only after the click's idle, and it is found by its tag.
            DialogFragment dialog = (DialogFragment) screen().getSupportFragmentManager().findFragmentByTag("SelectPlayerDialog");
            assertNotNull("no player dialog", dialog);
            for (char digit : jersey.toCharArray()) {
                // A jersey of "27" presses the key for 2 and then the key for 7.
                dialog.requireView().findViewById(JERSEY_KEYS[digit - '0']).performClick();
            }
            dialog.requireView().findViewById(R.id.playerselector_bok).performClick();
            ShadowLooper.idleMainLooper();
            return this;
        }

        /** Moves the end of the screen's yardline selector with its minus and plus buttons. */
        public Chain end(int yardline) {
            return end(R.id.yardline_selector, yardline);
        }

        public Chain end(int selectorId, int yardline) {
            YardlineSelector selector = screen().findViewById(selectorId);
            // Stepping starts with plus and flips direction whenever a click moves the end farther
            // from the target. From 40 towards 35, plus gives 41, which is farther, so minus
            // follows and the loop stops at 35. After 200 clicks it gives up and the assertion
            // fails, as it would for a target the selector cannot reach.
            int step = R.id.yardline_plus;
            for (int i = 0; i < 200 && selector.getEndYardline() != yardline; i++) {
                int before = Math.abs(selector.getEndYardline() - yardline);
                selector.findViewById(step).performClick();
                if (Math.abs(selector.getEndYardline() - yardline) > before) {
                    step = step == R.id.yardline_plus ? R.id.yardline_minus : R.id.yardline_plus;
                }
            }
            assertEquals(yardline, selector.getEndYardline());
            return this;
        }

        /** Presses Next: the next screen opens, or the screen closes the chain. */
        public Chain next() {
            return press(screen().next);
        }

        /** Answers the screen's question (the kickoff's out-of-bounds penalty) with a dialog button. */
        public Chain answer(int which) {
            return press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
        }

        private Chain press(View button) {
            // The screen is taken before the click, since open and close change what screen()
            // returns.
            EventEntryBase screen = screen();
            button.performClick();
            ShadowLooper.idleMainLooper();
            // peek leaves the intent for open to consume. When the click neither starts a screen
            // nor finishes this one, as when it shows a dialog, the chain is left as it is.
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                open(screen);
            } else if (screen.isFinishing()) {
                close();
            }
            return this;
        }

        /** Answers the end-of-play clock: presses the keys of the time picker (view ids), then OK. */
        public Chain clock(int... keys) {
            // screen() is null after the chain has closed, which means the play was saved without
            // asking for the clock.
            assertNotNull("no clock asked: the play was saved", screen());
            DialogFragment picker = (DialogFragment) screen().getSupportFragmentManager()
                    .findFragmentByTag(TimePickerDialogFragment.class.getName());
            assertNotNull("no clock asked", picker);
            for (int key : keys) {
                picker.requireView().findViewById(key).performClick();
            }
            picker.requireView().findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
            // OK is expected to finish every open screen, and close asserts that each one is
            // finishing.
            close();
            return this;
        }

        /** Answers the end-of-play clock with the time typed on its keypad, e.g. "830" for 8:30. */
        public Chain clock(String time) {
            int[] keys = new int[time.length()];
            // Each character c presses CLOCK_KEYS[c - '0'], so "1145" presses 1, 1, 4 and 5.
            for (int i = 0; i < keys.length; i++) keys[i] = CLOCK_KEYS[time.charAt(i) - '0'];
            return clock(keys);
        }

        /** Each screen's result goes back to the one that started it, the first one's to the entry tab. */
        private void close() {
            // Screens close from last to first. After each result the looper is idled, so the
            // caller handles it before its own result goes down.
            while (!screens.isEmpty()) {
                EventEntryBase last = screens.pollLast();
                assertTrue("screen still open: " + last, last.isFinishing());
                Activity caller = screens.isEmpty() ? detail : screens.peekLast();
                // The result code and data are the ones the finished screen set, read from its
                // shadow.
                shadowOf(caller).receiveResult(intents.pollLast(), shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
                ShadowLooper.idleMainLooper();
            }
        }
    }
}
