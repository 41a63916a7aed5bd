/*
 * Builds and sends the app's REST calls. Most request methods fill a key-value map, resolve a path
 * against the REST base URL, and pass through sendRequest or sendRequestWithListener. Those two
 * add the auth header, run an HttpRequest, parse the JSON into a ServiceResponse subtype and turn
 * failures into ServiceCallException subtypes. The auth token is kept in AndroidHelper:
 * authenticateUser stores it, the send path reads it back, and after a 401, a login page or an
 * unparseable body the send path re-authenticates and retries once. Bulk fetches either split ids
 * across several GET URLs or walk server pages, merging each reply into the first. getVersions
 * instead calls an OkHttp Call.Factory directly and reports failure codes in an empty response
 * rather than throwing.
 */
package app.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;
import app.helper.TimeZoneUtils;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.AuthenticateUserResponse;
import com.belsanex.shared.Data.AuthorizeDeviceResponse;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.CreateGameResponse;
import com.belsanex.shared.Data.CreatePlayerResponse;
import com.belsanex.shared.Data.CreateTeamResponse;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.Data.GetGamesForTeamSeasonsResponse;
import com.belsanex.shared.Data.GetPlayersByTeamResponse;
import com.belsanex.shared.Data.GetPlayersForTeamSeasonsResponse;
import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.ResponseError;
import com.belsanex.shared.Data.ResponseStatus;
import com.belsanex.shared.Data.SearchServiceResponse;
import com.belsanex.shared.Data.ServiceResponse;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.Data.TeamsResponse;
import com.belsanex.shared.Data.VersionsResponse;
import com.belsanex.shared.service.IParseJsonListener;
import com.belsanex.shared.service.ParseEventListener;
import com.belsanex.shared.service.RestClient;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.service.ServiceCallHtmlException;
import com.belsanex.shared.service.ServiceCallNotAuthenticatedException;
import com.belsanex.shared.service.ServiceCallNotAuthorizedException;
import com.belsanex.shared.service.ServiceCallNotAuthorizedForTeamException;
import com.belsanex.shared.service.ServiceCallUnsychronizedFkException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * The class is abstract with only static members, so it serves as a namespace and is never
 * instantiated.
 */
@Instrumented
public abstract class RestMethods {
    /**
     * Shared SLF4J logger for every method here; the send path also writes to the Android log
     * unless Flags.quiet is set.
     */
    public static final Logger log = LoggerFactory.getLogger(RestMethods.class);

    /**
     * Reads the sport from the app context, not from any argument, so every request using this
     * helper is scoped to the app's current sport.
     */
    public static void addSport(Map<String, Object> requestBody){
        requestBody.put("Sport", App.mContext.getSport());
    }

    /**
     * A null or empty id set returns an empty, non-null Teams list without touching the network.
     */
    public static TeamsResponse getTeamsByIds(Set<Long> teamIds, @Nullable Date latestModifiedTime, HttpRequest httpRequestAtomic) throws ServiceCallException {
        if (teamIds == null || teamIds.isEmpty()){
            TeamsResponse result = new TeamsResponse();
            result.Teams = new ArrayList<>(0);
            return result;
        }

        // Make sure we don't create urls that are too big for GET requests
        List<String> ids = new ArrayList<>(teamIds.size());
        // Ids are turned into strings first so their lengths can be measured while packing them
        // into comma-separated path segments.
        for (Long id : teamIds) {
            ids.add(id.toString());
        }
        List<String> urls = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // The length check ignores the comma about to be added. With five-digit ids the
            // segment grows by six characters per id: after 32 ids it is 191 long, 191+5 < 200
            // lets a 33rd in (197), and the 34th fails (197+5 = 202). That gives 33 ids per URL.
            if (sb.length()+id.length() < 200){
                if (sb.length() > 0){
                    sb.append(',');
                }
                sb.append(id);
            }
            else {
                // hit the limit
                urls.add(buildUrl(String.format("teams/%s", sb.toString())));
                sb = new StringBuilder(id);
            }
        }
        // Whatever remains after the loop becomes the last URL. Because the set is non-empty here,
        // this segment always holds at least one id.
        urls.add(buildUrl(String.format("teams/%s", sb)));

        Map<String, Object> requestBody = new HashMap<>();
        // The same request map, with ModifiedAfter and Sport, is sent to every chunked URL.
        putModifiedAfter(requestBody, latestModifiedTime);
        addSport(requestBody);

        TeamsResponse result = null;
        for (String url : urls) {
            // A caller-supplied request object is reused for every chunk. Otherwise one is built
            // per URL, and sendRequest builds another of its own because null is passed down.
            HttpRequest httpRequest = (httpRequestAtomic == null) ? new RestClient(url, "GET") : httpRequestAtomic;
            TeamsResponse response = sendRequest(url, "GET",requestBody,true, true, false, TeamsResponse.class, httpRequest);
            // The first chunk's response becomes the accumulator, and each later chunk is merged
            // into it, so the result carries the first response's status.
            if (result == null) {
                result = response;
            }
            else {
                result.merge(response);
            }
        }

        return result;
    }

    /**
     * Blank paths are rejected. One leading slash is dropped so the join never doubles it:
     * "/teams/5" and "teams/5" both become base + "/teams/5".
     */
    public static String buildUrl(String path){
        if (LogUtils.isBlank(path))
            throw new IllegalArgumentException("Path required.");
        return String.format("%s/%s", AndroidHelper.getRestUrl(), path.charAt(0)=='/' ? path.substring(1) : path);
    }

    /**
     * Thin delegate, so a command is run through the same entry point as the other REST calls and
     * keeps its checked ServiceCallException.
     */
    public static IServiceResponse executeCommand(Command command, Object model) throws ServiceCallException {
        return command.execute(model);
    }

    /**
     * Exchanges credentials for device authorization. It passes requireAuth false because no token
     * exists yet, and hideRequestParams true so the password is marked sensitive.
     */
    public static AuthorizeDeviceResponse authorizeDevice(String email, String password) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("Username", email);
        requestBody.put("Password", password);
        return postRequest(buildUrl("Authenticate/AuthorizeDevice"), requestBody, false, true, AuthorizeDeviceResponse.class);
    }

    /**
     * Logs in with the stored email and device token. A missing device token throws
     * ServiceCallNotAuthenticatedException before any request is made.
     */
    @NonNull
    public static AuthenticateUserResponse authenticateUser() throws ServiceCallException {
        String deviceToken = AndroidHelper.getDeviceToken();
        if (LogUtils.isEmpty(deviceToken))
            throw new ServiceCallNotAuthenticatedException();

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("Username", AndroidHelper.getEmail());
        requestBody.put("DeviceToken", deviceToken);
        // Sent without requiring auth, so a call made while re-authenticating cannot loop back
        // into ensureAuthenticated.
        AuthenticateUserResponse response = postRequest(buildUrl("Authenticate"), requestBody, false, false, AuthenticateUserResponse.class);
        ResponseStatus status = response.getResponseStatus();
        // A response with no status counts as success. With a status, it needs an empty ErrorCode
        // and no entries in Errors.
        boolean authenticated = status == null || (LogUtils.isEmpty(status.ErrorCode) && status.Errors.size() <= 0);
        // The token and login time are stored only on success with a non-empty token. Later
        // requests read this stored token for their Authorization header.
        if (authenticated && !LogUtils.isEmpty(response.AuthToken)){
            log.info("Successfully authenticated");
            AndroidHelper.setAuthToken(response.AuthToken);
            AndroidHelper.setLastLoginTime(new Date());
        }
        return response;
    }

    /**
     * The caller passes a relative path (including any query) that buildUrl resolves. The sport is
     * added as a request parameter.
     */
    public static SearchServiceResponse search(String url) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        addSport(requestBody);
        return sendRequest(
                buildUrl(url),"GET",requestBody,true, true, false, SearchServiceResponse.class,null);
    }

    /**
     * Returns true or throws, never false. A missing token becomes a ServiceCallException carrying
     * the server status text, or a generic message when the status is absent.
     */
    public static boolean ensureAuthenticated() throws ServiceCallException {
        AuthenticateUserResponse response = authenticateUser();
        if (LogUtils.isEmpty(response.AuthToken)) {
            if (response.getResponseStatus() == null)
                throw new ServiceCallException("Missing response status. Unknown error.");
            throw new ServiceCallException(response.getResponseStatus().toString(true));
        }
        return true;
    }

    /**
     * A null time adds nothing, so the server applies no modified-after filter and returns a full
     * set. Otherwise the time is formatted as an ISO date string.
     */
    public static void putModifiedAfter(@NonNull Map<String, Object> requestBody, @Nullable Date latestModifiedTime) {
        if (latestModifiedTime != null)
            requestBody.put("ModifiedAfter", TimeZoneUtils.getIsoDateFormat().format(latestModifiedTime));
    }

    /**
     * Serializes every event into one JSON array text and posts it to events/new. The reply is
     * parsed by the shared event listener instead of plain Gson.
     */
    public static EventsResponse<Event> pushEvents(@NonNull Gson gson, @NonNull List<Event> events) throws ServiceCallException {
        StringBuilder eventsJson = new StringBuilder(1024);
        for (Event event : events) {
            try {
                // Each event gives its JSON body, which is then wrapped in braces to form one
                // array element. Commas go only between elements, so an empty list yields "[]".
                String json = event.GetEventJSONString(gson);
                if (eventsJson.length() > 0)
                    eventsJson.append(',');
                eventsJson.append(String.format("{%s}", json));
            } catch (ServiceCallException e) {
                log.error("Could not generate JSON for event type " + event.eventType, e);
            } catch (OutOfMemoryError oom) {
                log.error("Could not generate JSON, ran out of memory building string", oom);
                throw new ServiceCallException("Ran out of memory while generating JSON for the Events push", oom);
            }
        }

        Map<String, Object> requestBody = new HashMap<>();
        // The array is put in as pre-built JSON text under the Events key, not as a Java list.
        requestBody.put("Events", String.format("[%s]", eventsJson.toString()));
        ParseEventListener eventParser = ParseEventListener.getInstanceParseEventListener(App.mContext);
        return sendRequestWithListener(
                buildUrl("events/new"), "POST",requestBody,true, true, false, EventsResponse.class, eventParser, null);
    }

    /**
     * Fetches the user's teams, then drops any team whose sport differs from the argument. The
     * removal is done in place on the response's Teams list.
     */
    @NonNull
    public static TeamsResponse getMyTeams2(@NonNull String sport, @Nullable Date latestModifiedTime) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        putModifiedAfter(requestBody, latestModifiedTime);
        addSport(requestBody);

        TeamsResponse teamsResponse =  sendRequest(
                buildUrl("user/teams"), "GET",requestBody,true, true, false, TeamsResponse.class,null);
        // The request itself is filtered by the context sport from addSport. An empty sport
        // argument is only logged, and the teams come back unfiltered.
        if (LogUtils.isEmpty(sport)){
            log.error("Call to getMyTeams() did not include a Sport filter.");
        }
        else if (teamsResponse.Teams != null){
            Iterator<Team> iter = teamsResponse.Teams.iterator();
            while (iter.hasNext()) {
                Team next = iter.next();
                // sport is the receiver, so a team with a null sport is removed instead of
                // throwing.
                if (!sport.equals(next.sport))
                    iter.remove();
            }
        }

        return teamsResponse;
    }

    /**
     * Fetches a single team by id. The Sport parameter comes from the argument instead of the app
     * context.
     */
    @NonNull
    public static TeamsResponse getTeamForSport(@NonNull String sport, @Nullable Date latestModifiedTime, @NonNull Long teamId, @Nullable HttpRequest httpRequestAtomic) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("Sport", sport);
        putModifiedAfter(requestBody, latestModifiedTime);

        return sendRequest(
                buildUrl("teams/" + Long.toString(teamId)), "GET",requestBody,true, true, false, TeamsResponse.class, httpRequestAtomic);
    }

    /**
     * Posts a new team. The Reason key is always present, with a null value when the team has no
     * reason.
     */
    public static CreateTeamResponse createTeam(Guid deviceId, Team team) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        addSport(requestBody);
        // CreatorGuid, gender and teamType are dereferenced, so each must be non-null; a team
        // entered without a reason sends none.
        // TeamId is sent only when it is positive.
        requestBody.put("CreatorGuid", team.CreatorGuid.toString());
        requestBody.put("DeviceId", deviceId.toString());

        if (team.teamId != null && team.teamId > 0)
            requestBody.put("TeamId", team.teamId);

        requestBody.put("Sport", team.sport);
        requestBody.put("TeamName", team.teamName);
        requestBody.put("TeamAcronym", team.teamAcronym);
        requestBody.put("Gender", team.gender.toString());
        requestBody.put("Reason", team.reason == null ? null : team.reason.toString());
        requestBody.put("Level", team.level);
        requestBody.put("TeamType", team.teamType.toString());
        requestBody.put("IsMyTeam", team.isMyTeam);
        return sendRequest(buildUrl("teams/new"),
                "POST", requestBody, true, true, false, CreateTeamResponse.class, null);
    }

    /**
     * Posts a new player. CurrentGameId is always sent as 0, and CreatorGuid and deviceId are
     * dereferenced, so both must be non-null.
     */
    public static CreatePlayerResponse createPlayer(Guid deviceId, Player player) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("CreatorGuid", player.CreatorGuid.toString());
        requestBody.put("DeviceId", deviceId.toString());

//      Not currently using PlayerId.  Always assume it's an add.

        requestBody.put("TeamSeasonId", player.TeamSeasonId);
        requestBody.put("FirstName", player.FirstName);
        requestBody.put("LastName", player.LastName);
        requestBody.put("JerseyNumber", player.JerseyNumber);
        requestBody.put("AlternateJerseyNumber", player.AlternateJerseyNumber);
        requestBody.put("CurrentGameId", 0);
        return sendRequest(buildUrl("players/new"),
                "POST", requestBody, true, true, false, CreatePlayerResponse.class, null);
    }

    /**
     * Posts a new game. Start time is sent twice: as an ISO string and as local time in the
     * contest's resolved time zone.
     */
    public static CreateGameResponse createGame(Guid deviceId, Contest contest) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();
        addSport(requestBody);
        requestBody.put("CreatorGuid", contest.CreatorGuid.toString());
        requestBody.put("DeviceId", deviceId.toString());

//      Not currently using GameId.  Always assume new game.

        requestBody.put("HomeTeamSeasonId", contest.homeTeamSeasonId);
        requestBody.put("AwayTeamSeasonId", contest.awayTeamSeasonId);
        requestBody.put("GameType", contest.gameType);

        // Join 'Daylight' with 'Standard'
        if (!LogUtils.isEmpty(contest.timeZone) && contest.timeZone.contains("Daylight"))
            contest.timeZone = contest.timeZone.replace("Daylight", "Standard");

        requestBody.put("StartDateTime", TimeZoneUtils.stripMinutes(TimeZoneUtils.getIsoDateFormat().format(contest.startDateTime)));
        requestBody.put("LocalStartDateTime", TimeZoneUtils.stripMinutes(TimeZoneUtils.createDateFormat(TimeZoneUtils.findTimeZone(contest.timeZone)).format(contest.startDateTime)));
        // findTimeZone is called a second time on the same rewritten name, and its ID is sent so
        // the server can relate the two start times.
        requestBody.put("TimeZone", TimeZoneUtils.findTimeZone(contest.timeZone).getID());

        // Only send the on-behalf-of team season when it is one of the two teams
        if (contest.onBehalfOfTeamSeasonId != null && (contest.onBehalfOfTeamSeasonId.equals(contest.homeTeamSeasonId) || contest.onBehalfOfTeamSeasonId.equals(contest.awayTeamSeasonId))){
            requestBody.put("OnBehalfOfTeamSeasonId", contest.onBehalfOfTeamSeasonId);
        }

        return sendRequest(buildUrl("games/new"),
                "POST", requestBody, true, true, false, CreateGameResponse.class, null);
    }

    /**
     * Decides whether an item's events may be synchronized. It returns normally or throws, and the
     * exception type tells callers whether to fail or to wait.
     */
    public static void validateSyncState(String itemName, String itemParentName, Long itemId, Guid creatorGuid, boolean allowInsert) throws ServiceCallException {
        // No positive id means the item has not been synchronized yet
        boolean needsSync = itemId == null || itemId <= 0;

        // Without a creator and without a synchronized id there is nothing to check, unless allowInsert is set
        if (creatorGuid == null && needsSync && !allowInsert)
            return;

        // Only the message text needs the id, with null shown literally as "null".
        String idString = itemId == null ? "null" : itemId.toString();
        String errMsg;
        // No creator guid reaches this line only when the item is synced or allowInsert is set.
        // Both cases are treated as a hard failure.
        if (creatorGuid == null) {
            errMsg = String.format("Failing synchronization of events due to %s: %s missing its associated CreatorGuid", itemName, idString);
            log.error(errMsg);
            throw new ServiceCallException(errMsg);
        }
        else if (needsSync){
            errMsg = String.format("%s has not been synchronized (or invalid %s). Pausing synchronization of events until synchronized at least once. %s: %s",
                    itemParentName, itemName, itemName, idString);
            log.info(errMsg);
            throw new ServiceCallUnsychronizedFkException(itemParentName + " has not yet been synchronized. Will send associated events when it is. " + idString);
        }
    }

    /**
     * Asks the server to email box scores. teamIdFilter is sent as TeamId and gameScheduleId as
     * GameId.
     */
    public static ServiceResponse emailBoxScores(long gameScheduleId, long seasonId, long teamIdFilter, String email) throws ServiceCallException {
        String serviceUrl = RestMethods.buildUrl("games/emailBoxScores");
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("GameId", gameScheduleId);
        requestBody.put("SeasonId", seasonId);
        requestBody.put("TeamId", teamIdFilter);
        requestBody.put("Email", email);

        return sendRequest(
                serviceUrl, "POST",requestBody,true, true, false, ServiceResponse.class,null);
    }

    /**
     * Fetches players for one team season. The URL carries the team season id, not a team id.
     */
    public static GetPlayersByTeamResponse getPlayersByTeam(TeamSeason teamSeason, @Nullable Date latestModifiedTime) throws ServiceCallException{
        Map<String, Object> requestBody = new HashMap<>();
        putModifiedAfter(requestBody, latestModifiedTime);
        String urlRef = String.format("teams/%s/players", teamSeason.teamSeasonId);
        return RestMethods.sendRequest(RestMethods.buildUrl(urlRef),"GET",requestBody, true, true, false, GetPlayersByTeamResponse.class, null);
    }

    /**
     * An empty set sends an empty id list with no ModifiedAfter, because no sync time is ever
     * chosen.
     */
    public static GetPlayersForTeamSeasonsResponse getPlayersForTeamSeasons(Set<TeamSeason> teamSeasons) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();

        // Use the OLDEST date as the 'LastSync' date; a null date on any of the objects cancels the lookup
        List<Long> teamSeasonIds = new ArrayList<>();
        Date latestModifiedTime = null;
        for (TeamSeason teamSeason : teamSeasons) {
            teamSeasonIds.add(teamSeason.teamSeasonId);
            Date lastPlayerSync = teamSeason.lastPlayerSync;
            if(lastPlayerSync == null) {
                String errorMsg = "Player lookup cancelled since LastPlayerSync was null in a batch player lookup for team: " + teamSeason;
                log.error(errorMsg);
                throw new ServiceCallException(errorMsg);
            }
            //If this team season has a value less than the already selected value, it becomes the new value for what to sync from.
            if (null != latestModifiedTime && lastPlayerSync.compareTo(latestModifiedTime) > 0)
                continue;

            latestModifiedTime = teamSeason.lastPlayerSync;
        }

        requestBody.put("TeamSeasonIds", teamSeasonIds);
        putModifiedAfter(requestBody, latestModifiedTime);
        // Starts at page 1 with 200 players per page. Later pages reuse whatever PageSize the
        // server reported.
        requestBody.put("Page",1);
        requestBody.put("PageSize",200);

        String serviceUrl = RestMethods.buildUrl("teams/players");
        GetPlayersForTeamSeasonsResponse mergeResponse = RestMethods.sendRequest(
                serviceUrl,"POST",requestBody,true, true, false, GetPlayersForTeamSeasonsResponse.class, null);

        // Keep pulling pages and merging with master response
        while (mergeResponse.Page < mergeResponse.PageCount){
            requestBody.put("Page",mergeResponse.Page+1);
            requestBody.put("PageSize",mergeResponse.PageSize);
            GetPlayersForTeamSeasonsResponse resp = RestMethods.sendRequest(
                    serviceUrl,"POST",requestBody,true, true, false, GetPlayersForTeamSeasonsResponse.class, null);
            mergeResponse.merge(resp);
        }
        return mergeResponse;
    }

    /**
     * Same paging scheme as the player fetch, but the caller supplies the modified-after time, the
     * page size is 150, and the ids go under the key TeamSeasonId.
     */
    public static GetGamesForTeamSeasonsResponse getGamesForTeamSeasons(Set<TeamSeason> teamSeasons, @Nullable Date latestModifiedTime) throws ServiceCallException {
        Map<String, Object> requestBody = new HashMap<>();

        List<Long> teamSeasonIds = new ArrayList<>();
        for (TeamSeason teamSeason : teamSeasons) {
            teamSeasonIds.add(teamSeason.teamSeasonId);
        }
        requestBody.put("TeamSeasonId", teamSeasonIds);
        putModifiedAfter(requestBody, latestModifiedTime);
        requestBody.put("Page",1);
        requestBody.put("PageSize",150);

        String serviceUrl = RestMethods.buildUrl("teams/games");
        GetGamesForTeamSeasonsResponse mergeResponse = RestMethods.sendRequest(
                serviceUrl,"POST",requestBody,true, true, false, GetGamesForTeamSeasonsResponse.class,null);

        // Keep pulling pages and merging with master response
        while (mergeResponse.Page < mergeResponse.PageCount){
            requestBody.put("Page",mergeResponse.Page+1);
            requestBody.put("PageSize",mergeResponse.PageSize);
            GetGamesForTeamSeasonsResponse resp = RestMethods.sendRequest(
                    serviceUrl,"POST",requestBody,true, true, false, GetGamesForTeamSeasonsResponse.class,null);
            mergeResponse.merge(resp);
        }
        return mergeResponse;
    }

    /**
     * Null or empty team seasons return an empty, non-null GameEvents list without a network call.
     */
    public static EventsResponse<Event> getEventsForTeamSeasons(@Nullable Set<TeamSeason> teamSeasons, @Nullable Date latestModifiedTime, @Nullable HttpRequest
            httpRequestAtomic) throws ServiceCallException {
        if (teamSeasons == null || teamSeasons.isEmpty()) {
            EventsResponse<Event> result = new EventsResponse<>();
            result.GameEvents = new ArrayList<>(0);
            return result;
        }

        List<String> seasonIds = new ArrayList<>();
        for (TeamSeason teamSeason : teamSeasons){
            seasonIds.add(teamSeason.teamSeasonId.toString());
        }

        Map<String, Object> requestBody = new HashMap<>();
        putModifiedAfter(requestBody, latestModifiedTime);
        requestBody.put("Page",1);
        // Pages hold up to 1000 events. Season ids are sent as strings under SeasonIds.
        requestBody.put("PageSize", 1000);
        requestBody.put("SeasonIds",seasonIds);

        String serviceUrl = RestMethods.buildUrl("teams/events");
        // One request object is shared by the first page and every later page. A caller that
        // supplied it can watch or control the connection across the whole fetch.
        HttpRequest httpRequest = (httpRequestAtomic == null) ? new RestClient(serviceUrl, "POST") : httpRequestAtomic;
        // Events are decoded by the shared event parser for every page, not by the generic Gson
        // parser used in sendRequest.
        ParseEventListener eventParser = ParseEventListener.getInstanceParseEventListener(App.mContext);
        EventsResponse<Event> mergeResponse = sendRequestWithListener(
                serviceUrl,"POST",requestBody,true, true, false, EventsResponse.class, eventParser, httpRequest);

        while (mergeResponse.Page < mergeResponse.PageCount){
            requestBody.put("Page",mergeResponse.Page + 1);
            requestBody.put("PageSize",mergeResponse.PageSize);
            EventsResponse<Event> resp = sendRequestWithListener(
                    serviceUrl,"POST",requestBody,true, true, false, EventsResponse.class, eventParser, httpRequest);
            mergeResponse.merge(resp);
        }

        return mergeResponse;
    }

    /**
     * POST shortcut that always allows one re-authentication retry and uses a fresh request
     * object.
     */
    public static <T extends ServiceResponse> T postRequest(String urlPath, Map<String, ?> requestBody, boolean requireAuth, boolean hideRequestParams, Class<T> responseType) throws ServiceCallException {
        return sendRequest(urlPath, "POST", requestBody, requireAuth, true, hideRequestParams, responseType, null);
    }

    /**
     * Sends an HTTP request at the given URL and method including the request params if provided.
     * @param methodUrl The full URL of the request.
     * @param httpMethod Either "GET" or "POST"
     * @param requestBody A key-value map of parameters to be JSON-ified and sent as the request body.
     * @param requireAuth If true, the header will have the server auth key included.
     * @param doAuthOnFail If true and the response fails with a 401 (auth required), this method will be recursively
     *                     called after a reauthentication attempt. If true, authentication will automatically be attempted
     *                     if the server responds with an auth error.
     * @param hideRequestParams If true, request params will be made unavailable to the stack trace for this event.
     *                       In other words, suppress exporting of POST params.
     * @param responseType The class type to be parsed from the JSON response.
     * @param httpRequestAtomic The HttpRequest object to be used to make this web request. This can be provided to allow
     *                          calling code to keep track of and control active connections if needed. This double as a
     *                          parameter and a return value.
     * @param <T> A class that extends {@link com.belsanex.shared.Data.ServiceResponse}
     * @return An instance of <T> containing the parsed data from the JSON response.
     * @throws ServiceCallException Thrown if any of the checked exceptions are werent otherwise parsed successfully, even after the specified retries.
     */
    @NonNull
    public static <T extends ServiceResponse> T sendRequest(@NonNull String methodUrl, @NonNull String httpMethod, @Nullable Map<String, ?> requestBody, boolean requireAuth, boolean doAuthOnFail, boolean hideRequestParams, @NonNull Class<T> responseType, @Nullable HttpRequest httpRequestAtomic) throws ServiceCallException {
        // Only the exact upper-case strings "GET" and "POST" pass; anything else, including "get",
        // throws before any network work.
        if (LogUtils.isBlank(httpMethod))
            throw new IllegalArgumentException("Missing GET/POST specification.");

        if (!"GET".equals(httpMethod) && !"POST".equals(httpMethod)){
            throw new IllegalArgumentException("Method specification must be HTTP_METHOD_GET or HTTP_METHOD_POST.");
        }

        // The Gson instance is fetched from the RoboGuice injector each time a response is parsed,
        // then used to decode into responseType.
        IParseJsonListener<T> parseJsonListener = input -> {
            Gson gson = RoboGuice.getInjector(App.mContext).getInstance(Gson.class);
            return GsonInstrumentation.fromJson(gson, input, responseType);
        };
        // A request object is built here so the listener variant always receives one.
        HttpRequest httpRequest = (httpRequestAtomic == null) ? new RestClient(methodUrl, httpMethod) : httpRequestAtomic;

        return sendRequestWithListener(methodUrl, httpMethod, requestBody, requireAuth, doAuthOnFail, hideRequestParams, responseType, parseJsonListener, httpRequest);
    }

    /**
     * Sends an HTTP request at the given URL and method including the request params if provided.
     * @param methodUrl The full URL of the request.
     * @param httpMethod Either "GET" or "POST"
     * @param requestBody A key-value map of parameters to be JSON-ified and sent as the request body.
     * @param requireAuth If true, the header will have the server auth key included.
     * @param doAuthOnFail If true and the response fails with a 401 (auth required), this method will be recursively
     *                     called after a reauthentication attempt. If true, authentication will automatically be attempted
     *                     if the server responds with an auth error.
     * @param httpRequestAtomic The HttpRequest object to be used to make this web request. This can be provided to allow
     *                          calling code to keep track of and control active connections if needed. This double as a
     *                          parameter and a return value.
     * @param <T> A class that extends {@link com.belsanex.shared.Data.ServiceResponse}
     * @return An instance of <T> containing the parsed data from the JSON response.
     * @throws ServiceCallException Thrown if any of the checked exceptions are werent otherwise parsed successfully, even after the specified retries.
     */
    @NonNull
    public static <T extends ServiceResponse> T sendRequestWithListener(@NonNull String methodUrl, @NonNull String httpMethod, @Nullable Map<String, ?> requestBody, boolean requireAuth, boolean doAuthOnFail, boolean hideRequestParams, @NonNull Class<? super T> responseClass, @NonNull IParseJsonListener<T> parseJsonListener, @Nullable HttpRequest httpRequestAtomic) throws ServiceCallException {
        // Validates the URL and connectivity before building anything, so offline calls fail fast
        // with a ServiceCallException.
        if (LogUtils.isBlank(methodUrl)) {
            IllegalArgumentException err = new IllegalArgumentException("Missing methodUrl.");
            log.error("Missing methodUrl.", err);
            throw err;
        }
        if (!AndroidHelper.isOnline(App.mContext))
            throw new ServiceCallException("No network connection available.");

        T response = null;
        // A reused request object gets its method reset, since it may have last been used with a
        // different one.
        if (httpRequestAtomic != null)
            httpRequestAtomic.setMethod(httpMethod);
        HttpRequest httpRequest = httpRequestAtomic == null ? new RestClient(methodUrl, httpMethod) : httpRequestAtomic;
        // Sensitive requests keep their parameters out of the exported trace for this call.
        httpRequest.setSensitive(hideRequestParams);

        // Set authentication if needed
        if (requireAuth){
            // With no stored token, ensureAuthenticated either stores one or throws. The header is
            // then built from the newly stored value, not the empty local.
            String authToken = AndroidHelper.getAuthToken();
            if (LogUtils.isEmpty(authToken)) {
                ensureAuthenticated();
                // re-get auth
                httpRequest.addHeader("Authorization", AndroidHelper.getAuthToken());
            }
            else {
                httpRequest.addHeader("Authorization", authToken);
            }
        }

        // Add any URL params
        if (requestBody != null){
            // Every map entry, including null values, is handed to the request as a parameter. How
            // they are encoded depends on the HttpRequest implementation.
            for (Map.Entry<String,?> entry : requestBody.entrySet()){
                httpRequest.addParam(entry.getKey(), entry.getValue());
            }
        }

        //Only accepting JSON responses
        httpRequest.addHeader("Accept", "application/json");

        try
        {
            // Any IOException from executing or reading the response falls through to the catch
            // blocks below, which map timeouts and other I/O errors to ServiceCallException.
            httpRequest.execute();
            String json = httpRequest.getResponse();

            // The body may carry auth tokens, so only its size is logged
            if (json != null)
                log.debug("JSON response received, length " + json.length());

            // Parsing comes before any status check, so a non-JSON body raises JsonSyntaxException
            // even for error codes and is sorted out in that catch.
            response = parseJsonListener.onParse(json);
            if (response == null)
                throw new ServiceCallException("Parse of JSON resulted in a null object");
            // If Server returned a 401, try to auth as needed
            if (httpRequest.getResponseCode() == 401 || (response.getResponseStatus() != null && response.getResponseStatus().getErrorCode() == 401)){
                // The retry passes doAuthOnFail false, so at most one re-authentication happens
                // per original call. A second 401 then throws ServiceCallNotAuthorizedException.
                if (requireAuth && doAuthOnFail){
                    ensureAuthenticated();
                    // re-get auth
                    response = sendRequestWithListener(methodUrl, httpMethod, requestBody, true,false, hideRequestParams,responseClass, parseJsonListener, httpRequest);
                }
                else
                {
                    // Throw a blanket 'Not-Authorized' exception
                    throw new ServiceCallNotAuthorizedException("Not authorized");
                }
            }
            else if (httpRequest.getResponseCode() == 403 && response.getResponseStatus() != null){
                //Check for a 'not authorized for team season' error
                throwIfNotAuthorizedForTeam(response);
            }
        }
        catch (ServiceCallException e) {
            // Catches exceptions thrown inside the try, including those from retries, logs them
            // unless quiet, and rethrows unchanged.
            if (!Flags.quiet)
                Log.e("RestMethod", "ServiceCallException", e);
            throw e;
        }
        // Generally JSON parsing errors
        catch (JsonSyntaxException jsonEx) {
            // If it looks like we got HTML back, make that the error (indicating a server error of some kind)
            String html = httpRequest.getResponse();
            // The trimmed body starting with "<head>" or "<!DOCTYPE html" (exact case) is treated
            // as an HTML error page. The first message is reserved for the server's generic
            // hidden-details error page.
            if (html != null && (html.trim().startsWith("<head>") || html.trim().startsWith("<!DOCTYPE html"))){
                if (html.contains("<H1>Server Error in ") && html.contains("An application error occurred on the server. The current custom error settings for this application prevent the details of the application error from being viewed remotely.")){
                    throw new ServiceCallHtmlException("Undefined HTML server error returned instead of a JSON error.", html, jsonEx);
                }
                else {
                    throw new ServiceCallHtmlException("HTML server error was sent instead of the expected JSON error.", html, jsonEx);
                }
            }
            String json = httpRequest.getResponse();
            // Compares the first 14 characters, or just 1 when the body is 14 or shorter,
            // upper-cased, so differently cased doctypes such as "<!doctype html>" also match.
            // Bodies shorter than the 15-character prefix can never match.
            if(!LogUtils.isBlank(json) && json.substring(0, json.length() > 14 ? 14 : 1).trim().toUpperCase(Locale.US).startsWith("<!DOCTYPE HTML")) {
                if (json.contains("HTTP Error") && json.contains("<h2>")){
                    // The message comes from the first h2 element. The index checks require both
                    // tags and non-empty text between them, so "<h2>404 - Not Found</h2>" gives
                    // "Server error: 404 - Not Found".
                    int startIndex = json.indexOf("<h2>");
                    int endIndex = json.indexOf("</h2>");
                    if (startIndex > 0 && endIndex > 0 && startIndex + 4 < endIndex) {
                        throw new ServiceCallException("Server error: " + json.substring(startIndex +4, endIndex), jsonEx);
                    }
                    throw new ServiceCallException("Server returned: " + json , jsonEx);
                }
                else if(json.contains("Please log in to continue")) {
                    if (!doAuthOnFail){
                        log.warn("Server requested authentication but retry did not work.");
                        throw new ServiceCallNotAuthorizedException("Not authorized", jsonEx);
                    }
                    log.warn("Server requested authentication. Refreshing authentication token...");
                    ensureAuthenticated();
                    return sendRequestWithListener(methodUrl, httpMethod, requestBody, requireAuth, false,hideRequestParams,responseClass, parseJsonListener, httpRequest);
                }
                else {
                    throw new ServiceCallException("JSON could not be parsed. \"" + jsonEx.getMessage() + "\". " + json, jsonEx);
                }
            }
            else {
                // Any other unparseable body on an authenticated call is also treated as a
                // possible auth failure and retried once after re-authenticating.
                if (requireAuth && doAuthOnFail) {
                    ensureAuthenticated();
                    return sendRequestWithListener(methodUrl, httpMethod, requestBody, true, false, hideRequestParams, responseClass, parseJsonListener, httpRequest);
                }
                else {
                    throw new ServiceCallException("JSON could not be parsed. \"" + jsonEx.getMessage() + "\". " + json, jsonEx);
                }
            }
        }
        catch (SocketTimeoutException stEx) {
            throw new ServiceCallException("Timeout connecting to server. Check your connection, try again, or contact support.");
        }
        catch (IOException e) {
            throw new ServiceCallException(e);
        }

        // Reached only on success or after a 401 retry, whose result replaced the first parse.
        return response;
    }

    /**
     * Turns a team-season access message into ServiceCallNotAuthorizedForTeamException carrying
     * the team season id. It returns quietly when no message matches.
     */
    @VisibleForTesting
    public static <T extends ServiceResponse> void throwIfNotAuthorizedForTeam(@Nullable T response) throws ServiceCallNotAuthorizedForTeamException {
        if (response != null && response.getResponseStatus() != null && !LogUtils.isEmpty(response.getResponseStatus().Message)){
            Pattern messagePattern = Pattern.compile(".*User (.+@.+) does not have access to team season ([0-9]{4,}).*", Pattern.CASE_INSENSITIVE);
            Matcher m = messagePattern.matcher(response.getResponseStatus().Message);
            // If the message matches the pattern, throw with the team season id
            if (m.matches()){
                long teamSeasonId = Long.parseLong(m.group(2));
                throw new ServiceCallNotAuthorizedForTeamException(teamSeasonId, "Not authorized");

            }
            // Otherwise check the messages in the 'Errors' block
            else if (response.getResponseStatus().Errors != null && !response.getResponseStatus().Errors.isEmpty()){
                for (ResponseError responseError : response.getResponseStatus().Errors) {
                    if (!LogUtils.isEmpty(responseError.Message)) {
                        Matcher n = messagePattern.matcher(responseError.Message);
                        // If the message matches the pattern, throw with the team season id
                        if (n.matches()){
                            long teamSeasonId = Long.parseLong(n.group(2));
                            throw new ServiceCallNotAuthorizedForTeamException(teamSeasonId, "Not authorized");
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks for app versions with OkHttp directly instead of RestClient, so no auth header or
     * retry applies. It throws IOException rather than ServiceCallException.
     */
    public static VersionsResponse getVersions(@NonNull String productName, @NonNull String channel, int platformVersion, @Nullable Date timeFilter, @NonNull Gson gson, @NonNull Call.Factory httpClient) throws IOException {
        // Platform versions below 10 are rejected along with a blank product or channel.
        if (LogUtils.isBlank(productName) || LogUtils.isBlank(channel) || platformVersion < 10)
            throw new IllegalArgumentException("Illegal argument");

        if (!AndroidHelper.isOnline(App.mContext))
            throw new IOException("No network connection available.");

        String path = String.format(Locale.US, "versions/%s/Android/%d/%s", productName.toLowerCase(Locale.US), platformVersion, channel);
        // Uses the API URL from getApiUrl(true), not the REST base used by buildUrl. The product
        // name is lower-cased in the path.
        String url = String.format("%s/%s", AndroidHelper.getApiUrl(true), path.charAt(0)=='/' ? path.substring(1) : path);
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("User-Agent", AndroidHelper.getSystemInfo())
                //Only accepting JSON
                .addHeader("Accept", "application/json")
                .get();

        if (timeFilter != null) {
            // With a time filter, the server can answer 304 when nothing changed. The date uses
            // RFC 1123 format as HTTP requires.
            builder.addHeader("If-Modified-Since", TimeZoneUtils.getRfc1123DateFormat().format(timeFilter));
        }

        int code = -1;
        String message = "";
        String json = "";
        try {
            Response response = httpClient.newCall(OkHttp3Instrumentation.build(builder)).execute();
            ResponseBody body = response.body();
            json = body == null ? "" : body.string();
            code = response.code();
            message = response.message();

            // A body is parsed only for 200 or 304 with non-empty content. Every other case falls
            // through to the empty status response below.
            if ((code == 200 || code == 304) && !LogUtils.isEmpty(json)) {
                try {
                    return GsonInstrumentation.fromJson(gson, json, VersionsResponse.class);
                }
                // Generally JSON parsing errors
                catch (JsonParseException jsonEx) {
                    if (!Flags.quiet) {
                        Log.i("RestMethods", "Version check could not be parsed");
                    }
                    // This IOException is raised inside the outer try, so the IOException catch
                    // below logs it before it propagates.
                    throw new IOException("JSON could not be parsed: " + json);
                }
            }
        }
        catch (InternalError internalEx) {
            // Ignore threads started while the runtime shuts down
            if (internalEx.getLocalizedMessage().contains("Thread starting during runtime shutdown")){
                if (!Flags.quiet){
                    Log.i("RestMethods", "Version check could not run due to threading issues... meh, whatever");
                }
            }
            else {
                throw internalEx;
            }
        }
        catch (IOException ioEx) {
            final String httpMessage = "******REST CLIENT IO ERROR****** " + ioEx.getMessage();
            if (!Flags.quiet) {
                Log.e("RestMethods", httpMessage, ioEx);
            }
            throw ioEx;
        }

        // Return an empty service response with the error code
        ResponseStatus status = new ResponseStatus();
        // A 304 with an empty body gets an empty ErrorCode, meaning not modified rather than
        // failed. A 500 gets ErrorCode "500" and the server's reason phrase as Message.
        status.ErrorCode = code != 304 ? Integer.toString(code) : "";
        status.Message = message;
        VersionsResponse VersionsResponse = new VersionsResponse();
        VersionsResponse.setResponseStatus(status);
        return VersionsResponse;
    }
}
