/*
 * Robolectric tests of the REST calls against the stub server, with no screens involved. Each test
 * installs the app's providers and starts the server first. Afterwards it closes the first-run
 * driver, stops the server and clears the static app state, so the next test starts as a new
 * process would. Signing in takes two calls, and the device token from the first must be saved
 * before the second.
 */
package app.network;

import app.helper.AndroidHelper;

import com.belsanex.football.AppHost;
import com.belsanex.shared.activities.FirstRunDriver;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.shared.App;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.Data.TeamsResponse;
import com.belsanex.shared.service.ServiceCallNotAuthorizedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.belsanex.shared.activities.FirstRunDriver.COACH;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_PASSWORD;
import static com.belsanex.shared.activities.FirstRunDriver.COACH_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.RIVAL_SEASON;
import static com.belsanex.shared.activities.FirstRunDriver.gson;
import static com.belsanex.shared.activities.FirstRunDriver.recordGame;
import static com.belsanex.shared.activities.FirstRunDriver.touchdown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The app's calls to the web service (app.network.RestMethods) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RestMethodsTest {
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

    /** authorizeDevice with the password, then authenticateUser with the device token it gave. */
    private static void signIn(String email, String password) throws Exception {
        AndroidHelper.saveCredentials(email, RestMethods.authorizeDevice(email, password).DeviceToken);
        RestMethods.authenticateUser();
    }

    @Test
    public void signInAuthorizesTheDeviceAndAuthenticatesWithItsToken() throws Exception {
        // A wrong password is refused with ServiceCallNotAuthorizedException rather than a null
        // token.
        assertThrows(ServiceCallNotAuthorizedException.class, () -> RestMethods.authorizeDevice(COACH, "wrong-password"));
        String deviceToken = RestMethods.authorizeDevice(COACH, COACH_PASSWORD).DeviceToken;
        assertNotNull(deviceToken);

        AndroidHelper.saveCredentials(COACH, "NOT-" + deviceToken);
        // A device token the server does not know is refused too, and no auth token is stored.
        assertThrows(ServiceCallNotAuthorizedException.class, RestMethods::authenticateUser);
        assertNull(AndroidHelper.getAuthToken());

        AndroidHelper.saveCredentials(COACH, deviceToken);
        String authToken = RestMethods.authenticateUser().AuthToken;
        assertNotNull(authToken);
        // The auth token returned is also the one the helper keeps for later calls.
        assertEquals(authToken, AndroidHelper.getAuthToken());
    }

    @Test
    public void thePullOfEventsReadsEveryPage() throws Exception {
        signIn(COACH, COACH_PASSWORD);
        Contest game = recordGame(COACH_SEASON, RIVAL_SEASON, new Date(), false);
        // more events than the 1000 a page the app asks for
        List<Event> plays = new ArrayList<>();
        for (int play = 1; play <= 1001; play++) {
            FootballRunEvent run = touchdown(game, COACH_SEASON, play);
            run.Points = 0;
            plays.add(run);
        }
        assertFalse(RestMethods.pushEvents(gson(), plays).hasErrors());
        TeamSeason season = new TeamSeason();
        season.teamSeasonId = COACH_SEASON;

        // Nulls are passed for the other two arguments. The result must hold all 1001 events, so
        // the call has to go on past the first page.
        EventsResponse<Event> pulled = RestMethods.getEventsForTeamSeasons(Collections.singleton(season), null, null);

        assertFalse(pulled.hasErrors());
        assertEquals(1001, pulled.GameEvents.size());
    }

    @Test
    public void aStaleAuthTokenIsRenewedOnceAndARefusedRenewalFails() throws Exception {
        signIn(COACH, COACH_PASSWORD);
        String deviceToken = AndroidHelper.getDeviceToken();
        // Only the auth token is spoiled; the saved device token stays valid, so the call can
        // renew it.
        AndroidHelper.setAuthToken("STALE-TOKEN");

        TeamsResponse teams = RestMethods.getMyTeams2(App.mContext.getSport(), null);

        assertEquals("Riverside Hawks", teams.Teams.get(0).teamName);
        // The call succeeded with the renewed token, which replaced the stale one.
        assertNotEquals("STALE-TOKEN", AndroidHelper.getAuthToken());

        // With both tokens bad, the renewal is refused and the call throws.
        AndroidHelper.saveCredentials(COACH, "NOT-" + deviceToken);
        AndroidHelper.setAuthToken("STALE-TOKEN");
        assertThrows(ServiceCallNotAuthorizedException.class, () -> RestMethods.getMyTeams2(App.mContext.getSport(), null));
    }
}
