/*
 * Takes the app from a fresh install to its main screen the way a user does. Every screen is
 * reached by following the intent the previous one started, opened through open so that closeAll
 * can destroy it later, and waits poll until background work settles. signedIn chains the EULA,
 * sign-in, server data and first sync in that order. recordGame and touchdown write games straight
 * to the stub server through RestMethods, with events from the app's own factory, so a later sync
 * pulls them as data from another device.
 */
package com.belsanex.shared.activities;

import com.belsanex.football.AppHost;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.core.models.Game;
import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.CreateGameResponse;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.R;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.GameType;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.fragments.GamesFragment;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Drives the app from its start as its user does (EULA, sign-in, first sync, main screen) and
 * records games on the stub server through the app's own calls, as the coach's other device would.
 */
public final class FirstRunDriver {
    public static final String COACH = "coach@example.com";
    public static final String COACH_PASSWORD = "touchdown1";
    /** The seeded team seasons: the coach's Riverside Hawks and the rival's Lakeside Tigers. */
    public static final long COACH_SEASON = 10001;
    /**
     * Team season ids, used by recordGame as home, away and scoring sides.
     */
    public static final long RIVAL_SEASON = 10002;

    /** Data made on the server before the app's first sync, once the app is signed in. */
    public interface ServerData {
        /**
         * Runs after sign-in and before the first sync, so whatever it makes on the server arrives
         * in the app's first pull.
         */
        void make() throws Exception;
    }

    /**
     * Shared by every caller in the test run. It is only emptied by closeAll, so a test that skips
     * closeAll leaves its activities for the next test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private FirstRunDriver() {
    }

    /** Creates and resumes an activity, kept to be destroyed by {@link #closeAll()}. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume (and post-create steps) before
        // it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /**
     * Destroys the activities this test opened, newest first, as leaving the app does, so that their
     * loaders stop before the test's database is closed. Call it after each test.
     */
    public static void closeAll() {
        // Walking from the end destroys the newest activity first. An activity the app already
        // destroyed is skipped rather than driven through its lifecycle again.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (!OPENED.get(i).get().isDestroyed()) OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The activity that {@code from} started, which must be a {@code cls}, created and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent must exist and name exactly cls; either assertion fails otherwise,
        // before anything is opened.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next).get();
    }

    /** Hands a finished activity's result back to the main screen, which resumes after it. */
    public static void returnTo(ActivityController<MainActivity> main, Activity finished) {
        // The main screen is paused before the result arrives and resumed after, matching the
        // order in which it would get the result when coming back to the front.
        main.pause();
        Shadows.shadowOf(main.get()).receiveResult(finished.getIntent(),
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
        main.resume();
    }

    public static void acceptEula(ActivityController<MainActivity> main) {
        EulaActivity eula = follow(main.get(), EulaActivity.class);
        eula.findViewById(R.id.eula_accept).performClick();
        returnTo(main, eula);
    }

    /** Fills in the sign-in screen the main screen opened and taps Continue; returns it once answered. */
    public static LoginActivity signIn(ActivityController<MainActivity> main, String email, String password)
            throws InterruptedException {
        LoginActivity login = follow(main.get(), LoginActivity.class);
        login.mEmail.setText(email);
        login.mPassword.setText(password);
        login.mContinue.performClick();
        // Continue runs the sign-in as a task. mLoginTask returning to null marks the answer,
        // whether sign-in succeeded or failed.
        AppHost.waitUntil("the sign-in", () -> login.mLoginTask == null);
        return login;
    }

    /** The first-sync screen: the pull runs as the sync worker runs it; returns the main screen it opens. */
    public static MainActivity firstSync(Activity from) throws Exception {
        FirstSyncActivity first = follow(from, FirstSyncActivity.class);
        // The pull runs off the main thread, with an empty set passed in. The screen finishing is
        // taken as the end of the sync, and that is what starts the main screen followed next.
        AppHost.inBackground(() -> first.gSyncUtilities.pullAllFromApi(new HashSet<>()));
        AppHost.waitUntil("the first sync to end", first::isFinishing);
        return mainScreen(follow(first, MainActivity.class));
    }

    /** Waits for the main screen to show its games list (with its games) or its empty state. */
    public static MainActivity mainScreen(MainActivity main) throws InterruptedException {
        // The loader flag must drop first. The list is only checked once its fragment has a view,
        // and either the empty-state fragment or a visible list ends the wait.
        AppHost.waitUntil("the team seasons", () -> !main.mLoaderRunning);
        AppHost.waitUntil("the games list or the empty state", () -> {
            Fragment games = main.getSupportFragmentManager().findFragmentByTag("TAG_GAMES");
            return main.getSupportFragmentManager().findFragmentByTag("TAG_EMPTY") != null
                    || games != null && games.getView() != null
                    && ((GamesFragment) games).mGamesList.getVisibility() == View.VISIBLE;
        });
        return main;
    }

    /** From a fresh install: EULA, sign-in, the server's data made, first sync; the main screen. */
    public static MainActivity signedIn(String email, String password, ServerData data) throws Exception {
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        acceptEula(main);
        returnTo(main, signIn(main, email, password));
        // Server data is made only after sign-in and before the first sync, so the sync pulls it.
        data.make();
        return firstSync(main.get());
    }

    /** The games the main screen lists, in list order (section headers left out). */
    public static List<Game> listedGames(MainActivity main) {
        ListView list = ((GamesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GAMES")).mGamesList;
        List<Game> games = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not Game objects, such as section headers, are skipped, so positions
            // in the result do not match list positions.
            if (list.getItemAtPosition(i) instanceof Game) games.add((Game) list.getItemAtPosition(i));
        }
        return games;
    }

    public static Gson gson() {
        // The same Gson the app gets from its injector, so pushed events are serialised the way
        // the app sends them.
        return RoboGuice.getInjector(App.mContext).getInstance(Gson.class);
    }

    /**
     * Records a game on the server through RestMethods (on behalf of the home team season): a
     * touchdown run a play for each team season given, then the end of the game if it has ended.
     * Returns the game as stored.
     */
    public static Contest recordGame(long homeSeason, long awaySeason, Date start, boolean ended, long... touchdowns)
            throws Exception {
        Contest game = new Contest();
        game.homeTeamSeasonId = homeSeason;
        game.awayTeamSeasonId = awaySeason;
        game.onBehalfOfTeamSeasonId = homeSeason;
        game.gameType = GameType.Regular.toString();
        game.timeZone = "America/Chicago";
        game.startDateTime = start;
        // The game is created in the name of the home season, which owns every event below through
        // OnBehalfOfTeamSeasonId.
        CreateGameResponse created = RestMethods.createGame(AndroidHelper.getDeviceId(), game);
        assertFalse(created.hasErrors());
        List<Event> plays = new ArrayList<>();
        // Play numbers run 1 to n in the order the season ids are given, and the same season may
        // appear more than once.
        for (int play = 1; play <= touchdowns.length; play++) {
            plays.add(touchdown(created.Game, touchdowns[play - 1], play));
        }
        if (ended) {
            ClockEvent end = factory().makeEvent(EventType.GameClock);
            end.gameClockEventType = ClockEventType.EndGame;
            // The end-of-game clock event takes the next play number, n + 1, in quarter 4 with no
            // seconds left.
            setPlay(end, created.Game, homeSeason, touchdowns.length + 1, 4, 0);
            plays.add(end);
        }
        // A game with no touchdowns that has not ended pushes nothing.
        if (!plays.isEmpty()) {
            EventsResponse<Event> pushed = RestMethods.pushEvents(gson(), plays);
            assertFalse(pushed.hasErrors());
            // The server must return one stored event for each event pushed.
            assertEquals(plays.size(), pushed.GameEvents.size());
        }
        return created.Game;
    }

    private static IEventFactory factory() {
        return RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
    }

    private static void setPlay(Event event, Contest game, long teamSeasonId, double playNumber, int quarter, int secondsLeft) {
        event.GameId = game.gameId;
        event.TeamSeasonId = teamSeasonId;
        event.OnBehalfOfTeamSeasonId = game.onBehalfOfTeamSeasonId;
        event.PlayNumberInGame = playNumber;
        event.QuarterNumber = quarter;
        event.QuarterSecondsRemaining = secondsLeft;
    }

    /** A 6-point run by the team season's offense, as the game's on-behalf team records it. */
    public static FootballRunEvent touchdown(Contest game, long teamSeasonId, double playNumber) {
        FootballRunEvent run = factory().makeEvent(FootballEventType.Run);
        // Play 1 has 540 seconds left (600 - 60) and play 3 has 420. The cast applies to
        // playNumber before multiplying, so 2.5 counts as 2.
        setPlay(run, game, teamSeasonId, playNumber, 1, 600 - (int) playNumber * 60);
        run.down = 1;
        run.yardsToGo = 10;
        run.yardlineStart = 75;
        run.yardlineEnd = 100;
        run.hasPossession = true;
        run.isOffense = true;
        // Starting at 75 and ending at 100 on 1st and 10, the run reaches the goal; the flags and
        // the 6 points mark it as the score.
        run.isScoringPlay = true;
        run.touchdown = true;
        run.Points = 6;
        return run;
    }
}
