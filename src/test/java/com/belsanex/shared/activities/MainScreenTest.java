/*
 * Checks the signed-in main screen: the team-season picker in the action bar, the sectioned games
 * list, the empty state, every menu entry and opening a game. Each test starts a local REST
 * server. signedIn then signs in from a fresh install, taking a callback that records teams or
 * games on the server, and the tests later find that data on the screen. rows renders each list
 * row as text for exact comparison. renameRivalTeam and post act on the server as a second account
 * over plain HTTP. tearDown closes every activity the driver opened, stops the server and clears
 * app state, so each test starts from nothing.
 */
package com.belsanex.shared.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.models.Game;
import app.helper.AndroidHelper;
import app.network.RestMethods;

import com.belsanex.football.AppHost;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.enums.Gender;
import com.belsanex.shared.enums.TeamLevel;
import com.belsanex.shared.enums.TeamType;
import com.belsanex.shared.fragments.GamesFragment;
import com.belsanex.shared.sync.SyncWorkManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.belsanex.shared.activities.FirstRunDriver.COACH;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_PASSWORD;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.RIVAL_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.follow;
import static com.belsanex.shared.activities.FirstRunDriver.listedGames;
import static com.belsanex.shared.activities.FirstRunDriver.mainScreen;
import static com.belsanex.shared.activities.FirstRunDriver.recordGame;
import static com.belsanex.shared.activities.FirstRunDriver.signedIn;
import static com.belsanex.football.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the app's start: team seasons, the games list and the menus. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One day in milliseconds (86,400,000). The L makes the product a long, so offsets such as 7 *
     * DAY added to the current time stay in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        FirstRunDriver.closeAll();
        server.stop();
        AppHost.forgetEarlierApp();
    }

    /** The coach from a fresh install, with one game against the rival today (6-0 so far). */
    private static MainActivity coachWithAGame() throws Exception {
        // One unfinished game today with one score for the coach's season, which shows as 6-0.
        return signedIn(COACH, COACH_PASSWORD, () -> recordGame(COACH_SEASON, RIVAL_SEASON, new Date(), false, COACH_SEASON));
    }

    /** Each row of the games list as text: a section title, or "away score mark @ home score mark". */
    private static List<String> rows(MainActivity main) {
        // The list belongs to the fragment tagged "TAG_GAMES"; the cast fails if that tag holds
        // another fragment.
        ListView list = ((GamesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GAMES")).mGamesList;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh. Section titles come back
            // as plain TextViews, and game rows are layouts read field by field.
            View row = list.getAdapter().getView(i, null, list);
            // Empty score and mark fields keep their separating spaces; an unplayed game gives
            // "Lakeside Tigers   @ Riverside Hawks  ".
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : text(row, R.id.text_away_team_name) + " " + text(row, R.id.text_away_scores) + " "
                    + text(row, R.id.text_away_lose_win_symbol) + " @ " + text(row, R.id.text_home_team_name) + " "
                    + text(row, R.id.text_home_scores) + " " + text(row, R.id.text_home_lose_win_symbol));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPickedTeamSeasonShowsItsGamesAndIsKeptForTheNextStart() throws Exception {
        // The lambda can only change an effectively final holder, so the new team's season id is
        // passed out through this AtomicLong.
        AtomicLong juniorSeason = new AtomicLong();
        MainActivity main = signedIn(COACH, COACH_PASSWORD, () -> {
            // the coach's other device adds a second team, which has a game of its own
            Team team = new Team();
            team.sport = App.mContext.getSport();
            team.teamName = "Riverside Hawks JV";
            team.teamAcronym = "RJV";
            team.gender = Gender.Boys;
            team.level = TeamLevel.JV;
            team.teamType = TeamType.School;
            team.isMyTeam = 1;
            // createTeam answers with the new team's season id, which the JV game below is
            // recorded under.
            juniorSeason.set(RestMethods.createTeam(AndroidHelper.getDeviceId(), team).Team.teamSeasonId);
            recordGame(juniorSeason.get(), RIVAL_SEASON, new Date(), false);
            // Riverside gets two games, today and tomorrow, while the JV team has one, so the list
            // length shows which season is selected.
            recordGame(COACH_SEASON, RIVAL_SEASON, new Date(), false);
            recordGame(COACH_SEASON, RIVAL_SEASON, new Date(System.currentTimeMillis() + DAY), false);
        });
        ActionBar bar = main.getSupportActionBar();
        assertEquals(2, bar.getNavigationItemCount());
        int riverside = -1;
        // Each adapter item is a cursor row, and the teamName column finds Riverside's index in
        // the navigation list.
        for (int i = 0; i < main.teamsAdapter.getCount(); i++) {
            Cursor season = (Cursor) main.teamsAdapter.getItem(i);
            if ("Riverside Hawks".equals(season.getString(season.getColumnIndexOrThrow("teamName")))) riverside = i;
        }
        // At first another season is selected, and only the JV team's single game is listed.
        assertTrue(riverside >= 0 && bar.getSelectedNavigationIndex() != riverside);
        assertEquals(1, listedGames(main).size());

        bar.setSelectedNavigationItem(riverside);
        // Picking a season reloads the list asynchronously, so the test waits for Riverside's two
        // games.
        waitUntil("Riverside's games", () -> listedGames(main).size() == 2);

        TeamSeason picked = TeamSeason.getByTeamSeasonId(main.database, COACH_SEASON);
        assertEquals(picked.CreatorGuid, main.getSelectedTeamSeason());
        // The selection is kept as the season's CreatorGuid string under STORED_TEAM_SEASON, not
        // as the numeric season id.
        assertEquals(picked.CreatorGuid.toString(), AndroidHelper.getPrefString(MainActivity.STORED_TEAM_SEASON));
        // A second MainActivity reads that preference and selects the same navigation index once
        // the stored season is restored.
        MainActivity restarted = mainScreen(FirstRunDriver.open(MainActivity.class, null).get());
        waitUntil("the kept team season", () -> picked.CreatorGuid.equals(restarted.getSelectedTeamSeason()));
        assertEquals(riverside, restarted.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void theGamesAreListedTodayUpcomingAndPastWithScoresAndMarks() throws Exception {
        Calendar noon = Calendar.getInstance();
        // Only the hour is set, so the today game sits at noon of the current day and the other
        // two exactly a week before and after.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        MainActivity main = signedIn(COACH, COACH_PASSWORD, () -> {
            // true marks the game finished; the scores coach, rival, coach give Riverside 12 and
            // Lakeside 6, shown with W and L marks.
            recordGame(COACH_SEASON, RIVAL_SEASON, new Date(today - 7 * DAY), true, COACH_SEASON, RIVAL_SEASON, COACH_SEASON);
            recordGame(COACH_SEASON, RIVAL_SEASON, new Date(today + 7 * DAY), false);
            recordGame(COACH_SEASON, RIVAL_SEASON, new Date(today), false, COACH_SEASON);
        });

        List<String> expected = new ArrayList<>();
        expected.add("Today");
        // Sections appear as Today, Upcoming and Past, whatever the recording order. Today's
        // unfinished game shows its 6-0 score with empty marks, and the upcoming game shows
        // neither scores nor marks.
        expected.add("Lakeside Tigers 0  @ Riverside Hawks 6 ");
        expected.add("Upcoming");
        expected.add("Lakeside Tigers   @ Riverside Hawks  ");
        expected.add("Past");
        expected.add("Lakeside Tigers 6 L @ Riverside Hawks 12 W");
        assertEquals(expected, rows(main));
    }

    @Test
    public void withoutATeamTheEmptyStateOffersToCreateOne() throws Exception {
        // This account has no team and the callback records nothing, so the list fragment is
        // replaced by the empty state.
        MainActivity main = signedIn("newcoach@example.com", "kickoff3", () -> { });

        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAG_EMPTY"));
        // Clicking the empty state's view opens the dashboard's team-creation page in a viewer
        // through ACTION_VIEW.
        main.getSupportFragmentManager().findFragmentByTag("TAG_EMPTY").getView().performClick();

        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, create.getAction());
        assertEquals(AndroidHelper.getDashboardUrl() + "/dashboard/Teams/Create", create.getDataString());
    }

    @Test
    public void reportsOpensTheSeasonsReportsPageWithTheAuthToken() throws Exception {
        MainActivity main = coachWithAGame();

        shadowOf(main).clickMenuItem(R.id.mnu_main_reports);

        Intent reports = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reports.getAction());
        String url = reports.getDataString();
        // The reports link is built from the dashboard URL and the selected season's ids, and it
        // ends with the current auth token as a query parameter.
        assertTrue(url, url.startsWith(AndroidHelper.getDashboardUrl() + "/dashboard/teams/101/season/10001/Reports?"));
        assertTrue(url, url.endsWith("&authToken=" + AndroidHelper.getAuthToken()));
    }

    @Test
    public void refreshAsksForAFullSyncNowAndItsPullUpdatesTheList() throws Exception {
        MainActivity main = coachWithAGame();
        // Since the first sync, the coach's other device recorded a game and the rival renamed their team.
        recordGame(COACH_SEASON, RIVAL_SEASON, new Date(System.currentTimeMillis() - DAY), false);
        // The rival's team guid is read from the local copy of its season, so the rename targets
        // the same team the list shows.
        renameRivalTeam(TeamSeason.getByTeamSeasonId(main.database, RIVAL_SEASON).teamCreatorGuid.toString(), "Lakeside Lions");

        shadowOf(main).clickMenuItem(R.id.mnu_main_refresh);

        SyncWorkManager work = main.gSyncUtilities.gSyncWorkManager;
        // Refresh asks for a full sync with a forced push and an update interval of 1, but does
        // not run it itself.
        assertTrue(work.getFullSync() && work.getForcePush());
        assertEquals(1, work.getUpdateInterval());
        // the worker's pass, pull part
        AppHost.inBackground(() -> main.gSyncUtilities.pullAllFromApi(new HashSet<>()));
        // After the pull both games are listed, and every listed game has the rival as its away
        // team, now under the new name.
        waitUntil("both games", () -> listedGames(main).size() == 2);
        for (Game game : listedGames(main)) assertEquals("Lakeside Lions", game.awayTeamName);
    }

    /** The rival, on a device of their own, renames their team through the web service. */
    private void renameRivalTeam(String teamGuid, String name) throws IOException {
        // The rival authenticates in two steps. AuthorizeDevice trades the username and password
        // for a DeviceToken, and Authenticate trades the username and that token for an AuthToken.
        // The AuthToken then authorizes the teams/new call that renames the team.
        OkHttpClient http = new OkHttpClient();
        JsonObject device = new JsonObject();
        device.addProperty("Username", "rival@example.com");
        device.addProperty("Password", "fieldgoal2");
        JsonObject auth = new JsonObject();
        auth.addProperty("Username", "rival@example.com");
        auth.addProperty("DeviceToken", post(http, "Authenticate/AuthorizeDevice", device, null).get("DeviceToken").getAsString());
        String token = post(http, "Authenticate", auth, null).get("AuthToken").getAsString();
        JsonObject team = new JsonObject();
        // TeamId and CreatorGuid name the rival's existing team, so the server renames it rather
        // than adding one.
        team.addProperty("TeamId", 102);
        team.addProperty("CreatorGuid", teamGuid);
        team.addProperty("TeamName", name);
        post(http, "teams/new", team, token);
    }

    private JsonObject post(OkHttpClient http, String path, JsonObject body, String authToken) throws IOException {
        // The body is sent as a JSON string; this overload of RequestBody.create takes the media
        // type first.
        Request.Builder request = new Request.Builder().url(server.getRestUrl() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // A null token sends no Authorization header, as the two authentication calls need.
        if (authToken != null) request.header("Authorization", authToken);
        // try-with-resources closes the response. Any status other than 200 fails the test before
        // the body is parsed as a JSON object.
        try (Response response = http.newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        MainActivity main = coachWithAGame();

        shadowOf(main).clickMenuItem(R.id.mnu_main_feedback);

        // The mnu_main_feedback entry opens HelpActivity, whose web view loads the bundled
        // help.html asset. The last assert checks that the asset has content.
        HelpActivity help = follow(main, HelpActivity.class);
        WebView page = help.findViewById(R.id.webview_help);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(AndroidHelper.readAsset("help.html").isEmpty());
    }

    @Test
    public void exportDatabaseWritesEveryTableToTheLog() throws Exception {
        MainActivity main = coachWithAGame();
        Contest game = Contest.getAll(main.database, false).get(0);
        // The log is cleared so only the export's lines are searched.
        ShadowLog.clear();

        shadowOf(main).clickMenuItem(R.id.mnu_main_export_database);

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ds.sh.DatabaseUtils")) log.append(item.msg).append('\n');
        // The export logs each table under the tag "ds.sh.DatabaseUtils" with its row count and
        // its rows, so the one game's guid appears among them.
        assertTrue(log.toString(), log.indexOf("games: 1 rows") >= 0);
        assertTrue(log.toString(), log.indexOf("team_seasons: 2 rows") >= 0);
        assertTrue(log.toString(), log.indexOf(game.CreatorGuid.toString()) >= 0);
    }

    @Test
    public void tappingAGameOpensItsGameScreen() throws Exception {
        MainActivity main = coachWithAGame();
        ListView list = ((GamesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GAMES")).mGamesList;
        Game game = listedGames(main).get(0);

        // Position 1 is the first game, because position 0 is the "Today" section title; it
        // matches index 0 of listedGames.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetail.class.getName(), open.getComponent().getClassName());
        // The game and the selected team season are passed as guid strings in the intent extras.
        assertEquals(game.creatorGuid.toString(), open.getStringExtra(GameBaseActivity.INTENT_GAMECREATORGUID));
        assertEquals(main.getSelectedTeamSeason().toString(), open.getStringExtra(GameBaseActivity.INTENT_TEAMCONTEXT));
        GameDetail detail = FirstRunDriver.open(GameDetail.class, open).get();
        // The title is set after the game loads, so the test waits for it before checking "vs
        // Lakeside Tigers".
        waitUntil("the game's title", () -> detail.getSupportActionBar().getTitle() != null);
        assertEquals("vs Lakeside Tigers", detail.getSupportActionBar().getTitle().toString());
    }
}
