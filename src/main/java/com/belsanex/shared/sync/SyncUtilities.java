/*
 * Keeps the local SQLite database and the remote service behind RestMethods in step for teams,
 * team seasons, players, games (Contest) and play events. pullAllFromApi downloads in a fixed
 * order of teams, players, games and then events, merging each reply into local rows matched by
 * server ID or creator GUID. pushAllToApi gathers new or modified rows and uploads teams, players,
 * games and then events, the events in pages. Both directions share the injected database and
 * SyncWorkManager, whose cancel flag is polled between steps and whose startSync schedules retries
 * after failures. Progress is reported as local broadcasts whose action is one of the
 * UPDATE_CATEGORY constants.
 */
package com.belsanex.shared.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.loaders.GamesLoader;
import app.network.RestMethods;
import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.TimeZoneUtils;


import com.belsanex.shared.App;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventsResponse;
import com.belsanex.shared.Data.GetGamesForTeamSeasonsResponse;
import com.belsanex.shared.Data.GetPlayersByTeamResponse;
import com.belsanex.shared.Data.GetPlayersForTeamSeasonsResponse;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IPlayerListResponse;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.Data.TeamsResponse;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.service.ServiceCallNotAuthorizedForTeamException;
import com.belsanex.shared.service.ServiceCallUnsychronizedFkException;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no sync state of its own besides its collaborators: the cancel flag, retry scheduling and
 * attempt counters live in gSyncWorkManager, and the last-sync time and message live in
 * AndroidHelper.
 */
@Keep
public class SyncUtilities {
    /**
     * Each category string becomes the Intent action in broadcastSyncUpdate and the IntentFilter
     * action in registerSyncUpdateReceiver, so a receiver hears only the exact category it
     * registered for; ALL is sent once at the end of each pullAllFromApi run that is not cancelled
     * or aborted.
     */
    public static final String UPDATE_CATEGORY_ALL = "com.belsanex.service.update_category_all";
    public static final String UPDATE_CATEGORY_GAMES = "com.belsanex.service.update_category_games";
    public static final String UPDATE_CATEGORY_ALL_GAMES = "com.belsanex.service.update_category_all_games";
    public static final String UPDATE_CATEGORY_EVENTS = "com.belsanex.service.update_category_events";
    public static final String UPDATE_CATEGORY_ALL_EVENTS = "com.belsanex.service.update_category_all_events";
    public static final String UPDATE_CATEGORY_MY_TEAMS = "com.belsanex.service.update_category_my_teams";
    public static final String UPDATE_CATEGORY_OPPONENT_TEAMS = "com.belsanex.service.update_category_opponent_teams";
    public static final String UPDATE_CATEGORY_PLAYERS = "com.belsanex.service.update_category_players";
    public static final String UPDATE_CATEGORY_ALL_PLAYERS = "com.belsanex.service.update_category_all_players";
    public static final String UPDATE_CATEGORY_FAILURE = "com.belsanex.service.update_category_failure";
    public static final String UPDATE_CATEGORY_STARTED = "com.belsanex.service.update_category_started";
    public static final String TAG = "ds.shared.SyncUtilities";
    /**
     * Page limit handed to PageEventsForPush; a page can reach this value plus one, since the size
     * check runs before each add and closes a page only once it already holds more than the limit.
     */
    public static final int PAGE_SIZE_FOR_EVENT_PUSH = 150;
    /**
     * Delay handed to startSync by requestAnotherSync, so a failed push is retried about 30
     * seconds later instead of at once.
     */
    public static final int SYNC_REPUSH_TIME_MSEC = 30000;
    /**
     * Used to create an event of the reply's event type when no local row matches, and handed to
     * the Event lookup methods.
     */
    @Inject
    @NonNull
    public IEventFactory gEventFactory;
    /**
     * One handle for every read and write in this class; pullAllFromApi returns false without
     * doing anything when it is not open.
     */
    @Inject
    @NonNull
    public SQLiteDatabase gDatabase;
    /**
     * Source of the cancel flag checked between steps, of the retry scheduling used by
     * requestAnotherSync, and of the counters and timer reported by dump.
     */
    @Inject
    @NonNull
    public SyncWorkManager gSyncWorkManager;
    /**
     * Serializer passed to RestMethods.pushEvents when each event page is uploaded.
     */
    @Inject
    @NonNull
    public Gson gGson;
    /**
     * LocalBroadcastManager.getInstance hands back one instance per process, so these updates
     * reach only receivers inside this app.
     */
    @NonNull
    public final LocalBroadcastManager gLocalBroadcastManager;
    public final Logger LOG = LoggerFactory.getLogger(SyncUtilities.class);

    @Inject
    public SyncUtilities(@NonNull Context context) {
        gLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Sorts the events by game and play number and splits them into pages for pushing
     * to the API.
     */
    @NonNull
    @VisibleForTesting
    public static List<List<Event>> PageEventsForPush(@NonNull List<Event> eventList, int maxEvents) {
        // The input list is sorted in place, so the caller's list changes order. Example: game 7
        // plays 2 and 1 and game 3 play 1 sort to 7/1, 7/2, 3/1, games running high to low and
        // plays low to high within a game.
        List<List<Event>> pageList = new ArrayList<>();
        // Sort by game ID descending, then by play number ascending
        Collections.sort(eventList, (o1, o2) -> {
            int gameSort = o2.GameId.compareTo(o1.GameId);

            if (gameSort == 0) {
                return o1.PlayNumberInGame.compareTo(o2.PlayNumberInGame);
            } else {
                return gameSort;
            }
        });

        List<Event> page = new ArrayList<>();

        // Each pass decides whether to close the current page before adding event i; startNewPage
        // starts true and is cleared only when the labeled block finishes without breaking out of
        // it.
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            boolean startNewPage = true;

            checkFollowingEvents:
            {
                // An event whose game ID or play number is zero skips the look-ahead, so
                // startNewPage is cleared and only the size check below can split before it.
                if (event.GameId != 0 && event.PlayNumberInGame != 0.0) {
                    // The scan walks the sorted events after i and ends normally at the first
                    // event of the same game with a different play number, or at the end of the
                    // list.
                    for (int j = i + 1; j < eventList.size(); j++) {
                        Event otherEvent = eventList.get(j);

                        // The following event belongs to another game
                        if (event.GameId.longValue() != otherEvent.GameId.longValue()) {
                            // Leaving the labeled block skips the clear below, so startNewPage
                            // stays true and the current page is closed before event i is added.
                            break checkFollowingEvents;
                        }

                        // A different play number in the same game ends only the inner loop, so
                        // control reaches the clear below.
                        if (event.PlayNumberInGame.doubleValue() != otherEvent.PlayNumberInGame.doubleValue()) {
                            break;
                        }

                        // The events of the same play would not fit on the current page
                        if (page.size() + j - i + 1 > maxEvents) {
                            // Example with a limit of 150: with 148 events already on the page and
                            // two more events of the same play after i, j = i + 2 gives 148 + 2 +
                            // 1 = 151, which is over 150, so the page closes before event i.
                            break checkFollowingEvents;
                        }
                    }
                }
                // Reached only when the look-ahead did not break out of the labeled block.
                startNewPage = false;
            }

            // Add the event first and check the size on the next pass
            if (startNewPage || page.size() > maxEvents) {
                // The closed page is appended even when it holds nothing, which happens if the
                // very first event sets startNewPage.
                pageList.add(page);
                page = new ArrayList<>();
            }

            page.add(event);
        }

        // Add final page
        pageList.add(page);

        // Because the final page is always added, an empty input returns a list holding one empty
        // page.
        return pageList;
    }

    /**
     * Merges events from a reply into the database, matching by CreatorGuid and otherwise creating
     * a new event of the reply's type; returns false only when the reply holds no events. Each
     * saved event's game GUID goes into absIdsForUpdate so the caller learns which games changed.
     */
    private boolean ProcessEvents(@NonNull EventsResponse<Event> eventResponse, @NonNull Set<Guid> absIdsForUpdate) throws ServiceCallException {
        if (eventResponse.GameEvents == null || eventResponse.GameEvents.isEmpty()) {
            return false;
        }

        Event eventExisting;

        for (Event eventResponseData : eventResponse.GameEvents) {
            eventExisting = Event.getByCreatorGuid(gDatabase, gEventFactory, eventResponseData.CreatorGuid);

            if (eventExisting == null) {
                eventExisting = gEventFactory.makeEvent(eventResponseData.eventType);
            }

            eventExisting.overwriteFromResponse(gDatabase, eventResponseData);
            // pushEventsToApi stamps PostedOn before sending; every event that comes back in a
            // reply has the stamp cleared here before it is saved.
            eventExisting.PostedOn = null;

            try {
                // The row is written before the null check, so an event without a game GUID is
                // already saved when the AssertionError is raised; that error is not caught by the
                // SQLiteException handler.
                eventExisting.insertOrUpdate(gDatabase);
                if (eventExisting.gameCreatorGuid == null) {
                    throw new AssertionError("Event gameCreatorGuid can not be null");
                }
                absIdsForUpdate.add(eventExisting.gameCreatorGuid);
            } catch (SQLiteException e) {
                throw new ServiceCallException(String.format(Locale.US, "Error processing %s event. %s",
                        eventResponseData.eventType.toString(), eventResponseData.CreatorGuid.toString()), e);
            }
        }

        return true;
    }

    /**
     * Called at the start of each network step so a cancel request aborts the sync by exception;
     * processCancellation is the path that resets the flag.
     */
    private void checkForCancellation() throws ServiceCallException {
        if (gSyncWorkManager.shouldCancel()) {
            throw new ServiceCallException("Synchronization cancellation requested");
        }
    }

    /**
     * Builds a multi-line status report from the work manager, the stored last-sync value and
     * counts of unsent teams, players, games and events.
     */
    public static String dump(@NonNull SQLiteDatabase db, @NonNull SyncUtilities syncUtilities, @NonNull SyncWorkManager syncWorkManager) {
        Logger logger = LoggerFactory.getLogger(SyncUtilities.class);
        logger.trace("Dumping SynchronizationService status...");

        // Read directly from preferences only to decide whether any sync has succeeded; -1 is
        // returned when no value was ever stored.
        long longLastSuccessfulSyncTicks = App.mContext.getSharedPreferences("STATWARE_PREFS", Context.MODE_PRIVATE).getLong("lastsuccessfulsync", -1);
        boolean currentlySynchronizing = false;

        StringBuilder sbOut = new StringBuilder(500);
        sbOut.append("Currently synchronizing? ");

        // Any exception from the work manager is written into the text instead of thrown;
        // currentlySynchronizing then stays false, so the next-sync line is still added.
        try {
            currentlySynchronizing = syncWorkManager.isRunning();
            sbOut.append(currentlySynchronizing ? "YES" : "no");
            syncWorkManager.dumpWorkInfo();
        } catch (Exception e) {
            sbOut.append("ERROR CHECKING STATUS");
        }

        if (!currentlySynchronizing) {
            sbOut.append("\nNext sync on or after: ");
            // The next run time is the timer start plus the update interval, formatted with
            // TimeZoneUtils.isoFormatAlt.
            sbOut.append(TimeZoneUtils.isoFormatAlt.format(new Date(syncWorkManager.getTimerStart().getTime() + syncWorkManager.getUpdateInterval())));
        }

        // Attempts are listed only when more than one has been made, successes only when there is
        // at least one.
        if (syncWorkManager.getSyncTries() > 1) {
            sbOut.append("\nRecent attempts: ");
            sbOut.append(syncWorkManager.getSyncTries());
        }

        if (syncWorkManager.getSyncSuccesses() > 0) {
            sbOut.append("\nRecent successes: ");
            sbOut.append(syncWorkManager.getSyncSuccesses());
        }

        String lastSuccessfulSync;

        // Stored values at or below this threshold, including the -1 default, print as Never;
        // above it the printed time comes from AndroidHelper.getLastSuccessfulSync, not from the
        // value just read.
        if (longLastSuccessfulSyncTicks > 19000000) {
            lastSuccessfulSync = TimeZoneUtils.isoFormatAlt.format(AndroidHelper.getLastSuccessfulSync());
        } else {
            lastSuccessfulSync = "Never";
        }

        sbOut.append("\nLast successful sync: ");
        sbOut.append(lastSuccessfulSync);
        sbOut.append("\nLast sync message: ");
        sbOut.append(AndroidHelper.getLastSyncMessage());

        List<Team> teams = Team.getNewOrModified(db);
        List<Player> players = Player.getNewOrModified(db);
        List<Contest> contests = Contest.getNewOrModified(db);
        List<Contest> allContests = Contest.getAll(db, false);
        // The two event counts differ only in the invalidatedTeam flag given to getEventsToSync;
        // the largest int is passed as the per-game page size.
        List<Event> events = syncUtilities.getEventsToSync(Integer.MAX_VALUE, allContests, false);
        List<Event> eventsForRevokedTeams = syncUtilities.getEventsToSync(Integer.MAX_VALUE, allContests, true);

        if (!teams.isEmpty()) {
            sbOut.append("\nTeams to send: ");
            sbOut.append(teams.size());
        }

        // An empty set prints none; otherwise the IDs are joined with commas.
        Set<Long> revokedTeamSeasons = AndroidHelper.getActiveTeamSeasonIds(db, null);
        return sbOut.append("\nPlayers to send: ").append(players.size())
                .append("\nGames to send: ").append(contests.size())
                .append("\nEvents to send: ").append(events.size())
                .append("\nEvents that can't be sent: ").append(eventsForRevokedTeams.size())
                .append("\nRevoked TeamSeasonIds: ")
                .append(revokedTeamSeasons.isEmpty() ? "none" : TextUtils.join(",", revokedTeamSeasons))
                .append("\n")
                .toString();
    }

    /**
     * Pull events for the specified {@link TeamSeason}s from the API since the last
     * successful synchronization.
     *
     * @return true if new events were saved
     * @throws ServiceCallException something went wrong
     */
    private boolean getEvents(@Nullable Set<TeamSeason> teams, @NonNull Set<Guid> absIdsForUpdate) throws ServiceCallException {
        // Throws before any request if cancellation has been asked for.
        checkForCancellation();

        LOG.debug("getEvents() Syncing events for teams: " + teams);

        EventsResponse<Event> response = RestMethods.getEventsForTeamSeasons(teams, AndroidHelper.getLastSuccessfulSync(), null);

        // On an error reply, any events the server still sent are stamped with ErroredOn and saved
        // before the exception is thrown; they do not go through ProcessEvents.
        if (response.hasErrors()) {
            if (response.GameEvents != null) {
                for (Event event : response.GameEvents) {
                    event.ErroredOn = new Date();
                    event.insertOrUpdate(gDatabase);
                }
            }

            String error = response.getResponseStatus() == null ? "[missing ResponseStatus]" : response.getResponseStatus().toString(true);
            throw new ServiceCallException("Could not pull events from the API. Error: " + error);
        }

        // The result says whether the reply carried any events, not whether any of them differed
        // from local data.
        return ProcessEvents(response, absIdsForUpdate);
    }

    /**
     * Pull players for the specified team seasons in a single request.
     *
     * @return true if new players were saved
     * @throws ServiceCallException
     */
    private boolean getPlayersForTeamSeasons(@Nullable Set<TeamSeason> teamsToSync) throws ServiceCallException {
        // A null or empty set returns false without a request.
        if (teamsToSync == null || teamsToSync.isEmpty()) {
            return false;
        }

        LOG.debug("getPlayersForTeamSeasons() Syncing players for " + teamsToSync.size() + " seasons");

        checkForCancellation();

        GetPlayersForTeamSeasonsResponse response = RestMethods.getPlayersForTeamSeasons(teamsToSync);
        // Maps each teamSeasonId to its season so processIncomingPlayers can hand every player its
        // own season object; sized to the set up front.
        LongSparseArray<TeamSeason> liteTeams = new LongSparseArray<>(teamsToSync.size());

        for (TeamSeason teamSeason : teamsToSync) {
            liteTeams.put(teamSeason.teamSeasonId, teamSeason);
        }

        boolean newPlayers = processIncomingPlayers(liteTeams, response);

        if (newPlayers) {
            // The GUID of whichever season the set yields first is passed, but broadcastSyncUpdate
            // does not put it into the intent.
            broadcastSyncUpdate(UPDATE_CATEGORY_PLAYERS, teamsToSync.iterator().next().CreatorGuid);
        }

        return newPlayers;
    }

    /**
     * Pulls one season's players in its own request, passing lastPlayerSync as the since date;
     * pullPlayersFromApi calls this only for seasons whose lastPlayerSync is null.
     */
    private boolean getTeamPlayers(@NonNull TeamSeason team) throws ServiceCallException {
        LOG.debug("getTeamPlayers() Syncing players for season " + team);

        checkForCancellation();

        GetPlayersByTeamResponse response = RestMethods.getPlayersByTeam(team, team.lastPlayerSync);
        LongSparseArray<TeamSeason> liteTeams = new LongSparseArray<>(1);
        liteTeams.put(team.teamSeasonId, team);

        boolean newPlayers = processIncomingPlayers(liteTeams, response);

        if (newPlayers) {
            broadcastSyncUpdate(UPDATE_CATEGORY_PLAYERS, team.CreatorGuid);
        }

        return newPlayers;
    }

    /**
     * Attempts to load a {@link TeamSeason} by its ID and, failing that, pulls it
     * and its players from the API, and then tries one more time. If the given
     * teamSeasonId is still not found, a {@link ServiceCallException} is thrown.
     *
     * @return a populated {@link TeamSeason}
     */
    @NonNull
    private TeamSeason loadOrPullTeam(@NonNull Long teamSeasonId, boolean opponent) throws ServiceCallException {
        // The local lookup comes first, so a season already stored costs no request.
        TeamSeason team = TeamSeason.getByTeamSeasonId(gDatabase, teamSeasonId);

        if (team != null) {
            return team;
        }

        // teamSeasonId doesn't exist yet, so load it from the API
        pullTeamFromApi(teamSeasonId, null, opponent);
        // The season is read back because pullTeamFromApi only saves; with opponent true, only
        // this season ID is kept from the reply.
        team = TeamSeason.getByTeamSeasonId(gDatabase, teamSeasonId);

        if (team == null) {
            // Could not load the team
            throw new ServiceCallException("Could not load home teamSeasonId: " + teamSeasonId);
        }

        // Players are pulled right away for the newly saved season; with a null lastPlayerSync it
        // gets its own request, otherwise it goes through the batch request.
        pullPlayersFromApi(Arrays.asList(team), null);

        return team;
    }

    /**
     * Shared exit for a cancelled sync: records the user-facing message, clears the cancel request
     * with setShouldCancel(false), and returns false so callers can return the result directly.
     */
    private boolean processCancellation() {
        LOG.warn("Synchronization cancellation requested");
        AndroidHelper.setLastSyncMessage("Sync cancelled by user");
        gSyncWorkManager.setShouldCancel(false);
        return false;
    }

    /**
     * Saves one season from a team reply, bound to the given team's ID and GUID, with the team's
     * name and acronym copied onto it.
     */
    private void processIncomingTeamSeason(TeamSeason season, @NonNull Team team) {
        // A null season is logged and skipped instead of failing the whole team.
        if (season == null) {
            LOG.warn("No season sent for team " + team);
            return;
        }

        // Matched by teamSeasonId first and CreatorGuid second, so a local season found only by
        // its GUID is updated rather than stored twice.
        TeamSeason teamSeason = TeamSeason.get(gDatabase, season.teamSeasonId);

        if (teamSeason == null) {
            teamSeason = TeamSeason.getByCreatorGuid(gDatabase, season.CreatorGuid);
        }

        LOG.trace("Existing season found: " + teamSeason);

        if (teamSeason != null) {
            LOG.trace(String.format(Locale.US, "Setting team info %s to save on season: %s", team, teamSeason));
            // Obtain the new team ID based on the response we pulled
            teamSeason.teamId = team.teamId;
            teamSeason.teamCreatorGuid = team.CreatorGuid;
        }

        // A new season is constructed already bound to the team's ID and GUID.
        TeamSeason seasonToSave = teamSeason == null ? new TeamSeason(team.teamId, team.CreatorGuid) : teamSeason;

        LOG.trace(String.format(Locale.US, "Overwriting season %s with season %s", teamSeason, season));
        seasonToSave.overwriteFromResponse(season);
        // Name and acronym are set after overwriteFromResponse, so the team's values are what get
        // saved.
        seasonToSave.teamName = team.teamName;
        seasonToSave.teamAcronym = team.teamAcronym;
        seasonToSave.insertOrUpdate(gDatabase);
    }

    /**
     * Saves the games from the response once for each team season being synced,
     * loading or pulling the home and away team seasons as needed.
     *
     * @return true if the response contained games
     * @throws ServiceCallException
     */
    private boolean processTeamGames(@NonNull GetGamesForTeamSeasonsResponse response, @NonNull Set<TeamSeason> teamsToSync) throws ServiceCallException {
        // A response without a Games list is treated as holding no games.
        if (response.Games == null || response.Games.isEmpty()) {
            return false;
        }

        Contest contest;

        for (Contest gameResponseData : response.Games) {
            // Games are matched only by server gameId; an unmatched game becomes a new Contest
            // built with this device's ID.
            contest = Contest.getByGameId(gDatabase, gameResponseData.gameId);

            if (contest == null) {
                contest = new Contest(AndroidHelper.getDeviceId());
            }

            // The same contest object is overwritten and saved once per synced season. Example:
            // synced seasons 10 and 20, game home 10 and away 30: on the pass for 10 the home side
            // is that season and 30 is loaded or pulled; on the pass for 20 both 10 and 30 go
            // through loadOrPullTeam.
            for (TeamSeason team : teamsToSync) {
                try {
                    // Use the synced team if it plays in the game, otherwise load
                    // or pull the other team
                    TeamSeason homeTeam = team.teamSeasonId.equals(gameResponseData.homeTeamSeasonId) ?
                            team :
                            loadOrPullTeam(gameResponseData.homeTeamSeasonId, true);

                    TeamSeason awayTeam = team.teamSeasonId.equals(gameResponseData.awayTeamSeasonId) ?
                            team :
                            loadOrPullTeam(gameResponseData.awayTeamSeasonId, true);

                    contest.overwriteFromResponse(gDatabase, gameResponseData, homeTeam, awayTeam);
                    contest.insertOrUpdate(gDatabase);
                } catch (IllegalArgumentException e) {
                    throw new ServiceCallException("Missing team season ID", e);
                }
            }
        }

        // True whenever the reply listed games, even if all of them matched stored data.
        return true;
    }

    /**
     * A null or empty set returns false without a request.
     */
    private boolean pullEventsFromApi(@Nullable Set<TeamSeason> teamsToSync, @NonNull Set<Guid> absIdsForUpdate) throws ServiceCallException {
        if (teamsToSync == null || teamsToSync.isEmpty()) {
            return false;
        }

        boolean updatedGame = false;

        for (TeamSeason teamSeason : teamsToSync) {
            // Events are requested one season at a time, each in its own single-element set.
            Set<TeamSeason> teamList = new HashSet<>(1);
            teamList.add(teamSeason);

            // getEvents sits on the left of the OR so it still runs for every season after an
            // earlier one returned true.
            updatedGame = getEvents(teamList, absIdsForUpdate) || updatedGame;

            // A cancel request between seasons ends the loop quietly; the reply already received
            // has been saved in full.
            if (gSyncWorkManager.shouldCancel()) {
                break;
            }
        }

        return updatedGame;
    }

    private boolean pullGamesFromApi(@Nullable Set<TeamSeason> teamsToSync) throws ServiceCallException {
        if (teamsToSync == null || teamsToSync.isEmpty()) {
            return false;
        }

        return GetGamesForTeams(teamsToSync);
    }

    /**
     * One request covers every season, asking for games changed since the last successful sync.
     */
    private boolean GetGamesForTeams(@NonNull Set<TeamSeason> teamsToSync) throws ServiceCallException {
        GetGamesForTeamSeasonsResponse response = RestMethods.getGamesForTeamSeasons(teamsToSync, AndroidHelper.getLastSuccessfulSync());

        // A cancel request after the reply arrives returns false without saving any of its games.
        if (gSyncWorkManager.shouldCancel()) {
            return false;
        }

        // Games are saved before the error check, so games sent with an error reply are kept even
        // though the method then throws.
        boolean newContests = processTeamGames(response, teamsToSync);

        if (response.hasErrors()) {
            String error = response.getResponseStatus() == null ? "[missing ResponseStatus]" : response.getResponseStatus().toString(true);
            throw new ServiceCallException("Could not pull games from the API. Error: " + error);
        }

        return newContests;
    }

    /**
     * Pulls players for the given seasons and stamps each handled season with the time this call
     * started.
     */
    private boolean pullPlayersFromApi(@Nullable List<TeamSeason> teamsToSync, @Nullable Date sinceDate) throws ServiceCallException {
        if (teamsToSync == null || teamsToSync.isEmpty()) {
            return false;
        }

        LOG.debug("pullPlayersFromApi() team count: " + teamsToSync.size());

        // Captured once before any request, so every season stamped in this call gets the same
        // lastPlayerSync.
        Date lastSync = new Date();
        Set<TeamSeason> newTeams = new HashSet<>();
        boolean updatedWithNewData = false;

        for (TeamSeason team : teamsToSync) {
            // Seasons with a null lastPlayerSync get an individual request; all others are
            // gathered into newTeams for one batched request.
            if (team.lastPlayerSync == null) {
                updatedWithNewData = getTeamPlayers(team) || updatedWithNewData;
                // The stamp is saved whether or not players arrived; if getTeamPlayers throws, the
                // season keeps its null stamp and gets an individual request again next time.
                team.lastPlayerSync = lastSync;
                team.insertOrUpdate(gDatabase);
            } else {
                newTeams.add(team);
            }

            // A cancel request ends this loop; seasons already gathered still reach
            // getPlayersForTeamSeasons, whose cancellation check then throws.
            if (gSyncWorkManager.shouldCancel()) {
                break;
            }
        }

        if (!newTeams.isEmpty()) {
            // The request again sits on the left of the OR so it runs even when an individual
            // request already returned true.
            updatedWithNewData = getPlayersForTeamSeasons(newTeams) || updatedWithNewData;
            // Batched seasons are stamped only after the batch returns; an exception leaves their
            // earlier stamps in place.
            for (TeamSeason team : newTeams) {
                team.lastPlayerSync = lastSync;
                team.insertOrUpdate(gDatabase);
            }
        }

        return updatedWithNewData;
    }

    /**
     * Fetches one team by season ID for the current sport; with opponent set only that season is
     * saved from the reply, otherwise every season the reply lists is saved.
     */
    private void pullTeamFromApi(@NonNull Long teamSeasonId, @Nullable Date sinceDate, boolean opponent) throws ServiceCallException {
        checkForCancellation();

        TeamsResponse response = RestMethods.getTeamForSport(App.mContext.getSport(), sinceDate, teamSeasonId, null);

        if (opponent) {
            Set<Long> requestedSeasonIds = new HashSet<>();
            requestedSeasonIds.add(teamSeasonId);
            processIncomingTeam(response, requestedSeasonIds);
        } else {
            processIncomingTeam(response, null);
        }
    }

    /**
     * Downloads the team and team season information for my teams and for the
     * given opponent team season IDs.
     * <p>
     * Throws an exception if a failure occurs.
     *
     * @param teamSeasonIds opponent team season IDs
     * @return true if new team data was saved
     */
    private boolean pullTeamsFromApi(@NonNull Set<Long> teamSeasonIds, @Nullable Date sinceDate) throws ServiceCallException {
        // Throws before either request if cancellation has been asked for.
        checkForCancellation();

        TeamsResponse myTeamsResponse = RestMethods.getMyTeams2(App.mContext.getSport(), sinceDate);
        // An error code of 400 or more fails the whole team pull before the opponent request is
        // sent; with a null status this check is skipped and processIncomingTeam's own check
        // applies.
        if (myTeamsResponse.getResponseStatus() != null && myTeamsResponse.getResponseStatus().getErrorCode() >= 400) {
            throw new ServiceCallException("pullTeamsFromApi returned an empty response or error code");
        }
        // No filter set is passed, so every season of the user's own teams is saved.
        boolean myTeamsUpdated = processIncomingTeam(myTeamsResponse, null);

        if (myTeamsUpdated) {
            broadcastSyncUpdate(UPDATE_CATEGORY_MY_TEAMS, null);
        }

        // Opponent replies may carry all of a team's seasons, but only the season IDs asked for
        // are saved.
        TeamsResponse opponentTeamsResponse = RestMethods.getTeamsByIds(teamSeasonIds, sinceDate, null);
        boolean opponentTeamsUpdated = processIncomingTeam(opponentTeamsResponse, teamSeasonIds);

        if (opponentTeamsUpdated) {
            broadcastSyncUpdate(UPDATE_CATEGORY_OPPONENT_TEAMS, null);
        }

        return myTeamsUpdated || opponentTeamsUpdated;
    }

    /**
     * Pushes events to the API page by page.
     *
     * @return true, if all pages were pushed with no failures.
     */
    private boolean pushEventsToApi(@NonNull List<Event> events, @NonNull Set<Guid> absIdsForUpdate) {
        // An empty list counts as a successful push.
        LOG.debug("Pushing " + events.size() + " events to the API");

        if (events.isEmpty()) {
            return true;
        }

        boolean success = true;

        // PageEventsForPush sorts the events list in place before splitting it.
        List<List<Event>> pagedEvents = PageEventsForPush(events, PAGE_SIZE_FOR_EVENT_PUSH);

        for (List<Event> eventList : pagedEvents) {

            // Mark the events as posted before sending them
            for (Event event : eventList) {
                event.SubmittedOn = null;
                // The stamp is stored before the request is sent; ProcessEvents clears it again on
                // each event the server returns.
                event.PostedOn = new Date();
                event.insertOrUpdate(gDatabase);
            }

            try {
                EventsResponse<Event> apiEvents = RestMethods.pushEvents(gGson, eventList);

                // Returned events are merged before the error check, so events sent back with an
                // error reply are still saved.
                ProcessEvents(apiEvents, absIdsForUpdate);

                // A failed page does not stop the loop; later pages are still sent, and success
                // only records that some page failed.
                if (apiEvents.hasErrors()) {
                    LOG.warn("Could not push events to the API: " + (apiEvents.getResponseStatus() == null
                            ? "[missing ResponseStatus]" : apiEvents.getResponseStatus().Message));
                    AndroidHelper.setLastSyncMessage("Could not push events to the API");
                    success = false;
                    requestAnotherSync();
                } else {
                    LOG.info("Pushed events to the API");
                    // Notify that events changed
                    broadcastSyncUpdate(UPDATE_CATEGORY_ALL_EVENTS, null);
                }
            } catch (ServiceCallNotAuthorizedForTeamException e) {
                success = false;
                LOG.error("Not authorized to push event to the API for team " + e.mEntity, e);
                // Not being authorized for a team revokes that team season locally, using the
                // entity carried by the exception, and schedules a retry.
                AndroidHelper.revokeTeamSeason(gDatabase, e.mEntity);
                requestAnotherSync();
            } catch (ServiceCallUnsychronizedFkException e) {
                success = false;
                LOG.info("Could not push event to the API due to unsynchronized foreign key."
                        + "; message: " + e.getMessage(), e);
                AndroidHelper.setLastSyncMessage(e.getMessage());
                requestAnotherSync();
            } catch (ServiceCallException e) {
                success = false;
                LOG.error("Could not push event to the API: ", e);
                AndroidHelper.setLastSyncMessage("Could not push event to the API. " + e.getMessage());
                requestAnotherSync();
            }
        }
        return success;
    }

    /**
     * Pushes games in order and stops at the first failure or cancel request with false, which
     * makes pushAllToApi skip the event push.
     */
    private boolean pushGamesToApi(@NonNull List<Contest> gamesToSync) {
        LOG.debug("Pushing " + gamesToSync.size() + " contests to the API");

        if (gamesToSync.isEmpty()) {
            return true;
        }

        // One SendContestCommand is created as an inner-class instance of the first contest and
        // reused for every contest.
        Contest.SendContestCommand sendGameCommand = (gamesToSync.get(0)).new SendContestCommand();

        for (Contest contest : gamesToSync) {
            if (gSyncWorkManager.shouldCancel()) {
                AndroidHelper.setLastSyncMessage("Sync cancelled by user");
                return false;
            }

            try {
                // A false result and a thrown ServiceCallException are both handled as failures
                // that schedule a retry and end the loop.
                if (contest.pushToApi(gDatabase, sendGameCommand)) {
                    LOG.info("Pushed to the API. gameCreatorGuid: " + contest.CreatorGuid);
                } else {
                    String message = "Could not push contest to the API. gameCreatorGuid: "
                            + contest.CreatorGuid;
                    LOG.warn(message);
                    AndroidHelper.setLastSyncMessage(message);
                    requestAnotherSync();
                    return false;
                }
            } catch (ServiceCallException e) {
                LOG.error("Could not push contest to the API. gameCreatorGuid: " + contest.CreatorGuid, e);
                AndroidHelper.setLastSyncMessage("Could not push contest to the API. gameCreatorGuid: "
                        + contest.CreatorGuid + "; " + e.getMessage());
                requestAnotherSync();
                return false;
            }
        }

        return true;
    }

    /**
     * A failed player push logs, schedules a retry and moves on to the next player; nothing is
     * reported to the caller, and a cancel request simply returns.
     */
    private void pushPlayersToApi(@NonNull List<Player> playersToSend) {
        LOG.debug("Pushing " + playersToSend.size() + " players to the API");

        if (playersToSend.isEmpty()) {
            return;
        }

        // One command object built from the first player is reused for every player.
        Player.SendPlayerCommand sendPlayerCommand = (playersToSend.get(0)).new SendPlayerCommand();

        for (Player player : playersToSend) {
            if (gSyncWorkManager.shouldCancel()) {
                return;
            }

            try {
                if (player.pushToApi(gDatabase, sendPlayerCommand)) {
                    LOG.info("Pushed to the API. playerId: " + player.PlayerId);
                } else {
                    String message = "Could not push player to the API. playerCreatorGuid: "
                            + player.CreatorGuid;
                    LOG.warn(message);
                    requestAnotherSync();
                }
            } catch (ServiceCallException e) {
                LOG.error("Could not push player to the API. playerCreatorGuid: " + player.CreatorGuid, e);
                requestAnotherSync();
            }
        }
    }

    /**
     * Same pattern as pushPlayersToApi: each failure schedules a retry and the loop continues with
     * the next team.
     */
    private void pushTeamsToApi(@NonNull List<Team> teamsToSend) {
        LOG.debug("Pushing " + teamsToSend.size() + " teams to the API");

        if (teamsToSend.isEmpty()) {
            return;
        }

        Team.SendTeamCommand sendTeamCommand = (teamsToSend.get(0)).new SendTeamCommand();

        for (Team team : teamsToSend) {
            if (gSyncWorkManager.shouldCancel()) {
                return;
            }

            try {
                if (team.pushToApi(gDatabase, sendTeamCommand)) {
                    LOG.info("Pushed to the API. teamId: " + team.teamId);
                } else {
                    String message = "Could not push team to the API. teamId: "
                            + team.teamId;
                    LOG.warn(message);
                    requestAnotherSync();
                }
            } catch (ServiceCallException e) {
                LOG.error("Could not push team to the API. teamId: " + team.teamId, e);
                requestAnotherSync();
            }
        }
    }

    /**
     * Every failure calls this, so several failures in one run each ask the work manager for a
     * sync SYNC_REPUSH_TIME_MSEC later, with both flags false.
     */
    private void requestAnotherSync() {
        gSyncWorkManager.startSync(SYNC_REPUSH_TIME_MSEC, false, false);
    }

    /**
     * Broadcast for any monitoring local {@link BroadcastReceiver} instances with
     * an update for the given category type.
     *
     * @param category one of several category constants based on what was updated
     * @param entityId optional GUID for the entity updated; not included in the broadcast
     */
    public void broadcastSyncUpdate(@NonNull String category, @Nullable Guid entityId) {
        // Only the category becomes the intent action; no extras are added, so receivers learn
        // what kind of data changed, not which entity.
        Intent updateReceiverIntent = new Intent(category);

        gLocalBroadcastManager.sendBroadcast(updateReceiverIntent);
    }

    /**
     * Cancels the running synchronization.
     */
    public void cancelSync() {
        gSyncWorkManager.cancelSync();
    }

    /**
     * GamesLoader.negateScores runs even for a null or empty set; the broadcast follows only when
     * at least one game is listed.
     */
    public void flagUpdateGameState(@Nullable Set<Guid> changedGames) {
        GamesLoader.negateScores(gDatabase, changedGames);
        // The games list reloads on this and recalculates the scores just flagged.
        if (changedGames != null && !changedGames.isEmpty()) {
            broadcastSyncUpdate(UPDATE_CATEGORY_ALL_GAMES, null);
        }
    }

    /**
     * Makes the same request as interactiveFullSync(): a sync starting after 1 ms with event
     * pushing forced.
     */
    public void fullSyncWithForcePush() {
        interactiveFullSync(1, true);
    }

    /**
     * Get a list of events associated with a game in the list of games given.
     */
    @NonNull
    public List<Event> getEventsToSync(int pageSize, @Nullable List<Contest> gamesToSync, boolean invalidatedTeam) {
        // One query per game; pageSize is given to each per-game query separately, and the results
        // are concatenated with no further limit.
        List<Event> eventsToSend = new ArrayList<>();

        // A null game list yields an empty list.
        if (gamesToSync != null) {
            for (SynchronizedObject game : gamesToSync) {
                eventsToSend.addAll(Event.getNewOrModified(gDatabase, gEventFactory, game.CreatorGuid, pageSize, invalidatedTeam));
            }
        }

        return eventsToSend;
    }

    public int getSyncTries() {
        return gSyncWorkManager.getSyncTries();
    }

    public void interactiveFullSync() {
        interactiveFullSync(1, true);
    }

    /**
     * Saves the players from the response, linking each to its team season.
     *
     * @return true if the response contained players that were saved
     * @throws ServiceCallException if the response has errors
     */
    public boolean processIncomingPlayers(@NonNull LongSparseArray<TeamSeason> liteTeams, @NonNull IPlayerListResponse response) throws ServiceCallException {
        // The error check comes first, so an error reply saves no players even when it lists some.
        if (response.hasErrors()) {
            String error = response.getResponseStatus() == null ? "[missing ResponseStatus]" : response.getResponseStatus().toString(true);
            throw new ServiceCallException("Could not pull players from the API. Error: " + error);
        }

        if (response.getPlayers() == null || response.getPlayers().isEmpty()) {
            return false;
        }

        // A cancel request here returns false before any player is written.
        if (gSyncWorkManager.shouldCancel()) {
            return false;
        }

        for (Player playerResponseData : response.getPlayers()) {
            // The lookup is by CreatorGuid within the player's season, so the same GUID under
            // another season is matched separately.
            Player player = Player.getByCreatorGuid(gDatabase, playerResponseData.CreatorGuid, playerResponseData.TeamSeasonId);

            if (player == null) {
                player = new Player(playerResponseData.TeamSeasonId, playerResponseData.TeamCreatorGuid);
            }

            // LongSparseArray.get returns null for a season ID that is not a key in liteTeams, and
            // that null is what overwriteFromResponse then receives.
            player.overwriteFromResponse(playerResponseData, liteTeams.get(playerResponseData.TeamSeasonId));
            player.insertOrUpdate(gDatabase);
        }

        // True once the reply listed players, whether or not any of them changed.
        return true;
    }

    /**
     * If you provide a list of valid team season IDs, then only team seasons with
     * a matching ID will be processed from the response; any not matching are assumed
     * "extra" and not desired. If null is given, then all seasons from the response
     * will be processed.
     *
     * @return true if the response contained teams
     * @throws ServiceCallException
     */
    public boolean processIncomingTeam(@NonNull TeamsResponse response, @Nullable Set<Long> validSeasonIds) throws ServiceCallException {
        LOG.debug(String.format(Locale.US, "processIncomingTeam() for %d team(s)", response.Teams == null ? 0 : response.Teams.size()));

        if (response.hasErrors()) {
            String error = response.getResponseStatus() == null ? "[missing ResponseStatus]" : response.getResponseStatus().toString(true);
            throw new ServiceCallException("Could not pull teams from the API. Error: " + error);
        }

        if (response.Teams == null || response.Teams.isEmpty()) {
            return false;
        }

        Team team;
        List<TeamSeason> seasons;

        for (Team teamResponseData : response.Teams) {
            // Teams are matched by server teamId, then by CreatorGuid, and otherwise created new.
            team = Team.getByTeamId(gDatabase, teamResponseData.teamId);

            if (team == null) {
                team = Team.getByCreatorGuid(gDatabase, teamResponseData.CreatorGuid);
            }

            if (team == null) {
                team = new Team();
            }

            team.overwriteFromResponse(teamResponseData);
            // The team is saved before its seasons are checked, so a team whose Seasons list is
            // null is already stored when the exception is thrown.
            team.insertOrUpdate(gDatabase);

            seasons = teamResponseData.Seasons;

            if (seasons == null) {
                throw new ServiceCallException("Missing season info from a team response from the API for teamId: " + teamResponseData.teamId);
            } else {
                LOG.trace(String.format(Locale.US, "processIncomingTeam() for team %s with %d seasons", teamResponseData, seasons.size()));
            }

            for (TeamSeason season : teamResponseData.Seasons) {
                // Without a restriction, process all seasons
                if (validSeasonIds == null || validSeasonIds.contains(season.teamSeasonId)) {
                    // The reply's team object, not the saved local one, supplies the team ID,
                    // GUID, name and acronym for the season.
                    processIncomingTeamSeason(season, teamResponseData);
                }
            }
        }

        // True when the reply listed teams, even if the filter kept none of their seasons.
        return true;
    }

    /**
     * Pulls teams, players, games and events from the API. Returns false if the
     * synchronization was cancelled or the database isn't open.
     *
     * @throws ServiceCallException
     */
    public boolean pullAllFromApi(@NonNull Set<Guid> absIdsForUpdate) throws ServiceCallException {
        // Stage boundaries check the flag and return false through processCancellation; inside a
        // stage, checkForCancellation throws instead.
        if (gSyncWorkManager.shouldCancel()) {
            return processCancellation();
        }

        // A closed database fails quietly with false; the log line is skipped when Flags.quiet is
        // set.
        if (!gDatabase.isOpen()) {
            if (!Flags.quiet) {
                Log.e("ds.shared.SyncUtilities", "Database not open; failing pullAllFromApi...");
            }
            return false;
        }

        boolean getAllTeams;

        // When this holds, teams are requested as changed since new Date(0) instead of since the
        // last successful sync.
        if (TeamSeason.isAnySeasonsMissingTeams(gDatabase) || Team.getMyTeamIds(gDatabase).isEmpty()) {
            // Pull all teams when a season is missing its team or there are no teams yet
            getAllTeams = true;
        } else {
            getAllTeams = false;
        }

        // The opponents' team season ids: the seasons of the teams/{ids} reply are kept by these.
        Set<Long> validTeamSeasonIds = new HashSet<>();
        for (TeamSeason opponent : TeamSeason.getTeams(gDatabase, false)) validTeamSeasonIds.add(opponent.teamSeasonId);
        // Read once, so the team and player stages of this run ask for changes since the same
        // time.
        Date lastSuccessfulSync = AndroidHelper.getLastSuccessfulSync();

        LOG.debug("Pulling teams since " + (getAllTeams ? new Date(0).toString() : lastSuccessfulSync.toString()));
        pullTeamsFromApi(validTeamSeasonIds, getAllTeams ? new Date(0) : lastSuccessfulSync);

        // All seasons are read after the team pull, so seasons it just saved get their players
        // too.
        List<TeamSeason> playersNeedingRefreshed = TeamSeason.getAll(gDatabase);

        if (gSyncWorkManager.shouldCancel()) {
            return processCancellation();
        }

        LOG.debug("Pulling players since " + lastSuccessfulSync);
        boolean updatedPlayers = pullPlayersFromApi(playersNeedingRefreshed, lastSuccessfulSync);

        if (updatedPlayers) {
            broadcastSyncUpdate(UPDATE_CATEGORY_ALL_PLAYERS, null);
        }

        if (gSyncWorkManager.shouldCancel()) {
            return processCancellation();
        }

        // Games and events are pulled only for the user's own seasons, read after the team pull.
        Set<TeamSeason> validTeamSeasons = TeamSeason.getMyTeams(gDatabase);

        LOG.debug("Pulling games");
        // The game pull may also pull and save unknown opponent seasons and their players through
        // loadOrPullTeam.
        boolean updatedGames = pullGamesFromApi(validTeamSeasons);

        if (updatedGames) {
            broadcastSyncUpdate(UPDATE_CATEGORY_ALL_GAMES, null);
        }

        LOG.debug("Pulling events");
        // No cancellation check precedes this stage; getEvents checks and throws on its own.
        boolean updatedEvents = pullEventsFromApi(validTeamSeasons, absIdsForUpdate);

        if (updatedEvents) {
            broadcastSyncUpdate(UPDATE_CATEGORY_ALL_EVENTS, null);
        }

        // The combined update is broadcast once, in addition to the category broadcasts above, even
        // when nothing changed: its receivers take it as the end of the pull (the first-sync screen
        // of an account without teams, the main screen's progress bar).
        broadcastSyncUpdate(UPDATE_CATEGORY_ALL, null);

        return true;
    }

    /**
     * Pushes local changes in the order teams, players, games, events and returns a pair: first
     * whether the run finished without a failure or cancellation, second whether there was
     * anything to send.
     */
    @NonNull
    public Pair<Boolean, Boolean> pushAllToApi(int eventPageSize, boolean invalidEvents, @NonNull Set<Guid> absIdsForUpdate) {

        LOG.debug("pushAllToApi(): Gathering data to send...");

        // Everything is gathered before the cancellation and network checks, so newDataToSend is
        // known on every return path.
        List<Team> teamsToSend = Team.getNewOrModified(gDatabase);
        List<Player> playersToSend = Player.getNewOrModified(gDatabase);
        List<Contest> gamesToSync = Contest.getNewOrModified(gDatabase);
        List<Contest> allGamesForTeams = Contest.getAll(gDatabase, true);
        // The two lists differ only in the invalidatedTeam flag; the list actually pushed is the
        // one built with invalidEvents, and when invalidEvents is true both use the same query.
        List<Event> eventsToSend = getEventsToSync(eventPageSize, allGamesForTeams, true);
        List<Event> eventsToSendForInvalidTeams = getEventsToSync(eventPageSize, allGamesForTeams, invalidEvents);

        Boolean syncedWithoutErrors = true;

        // Whether there is anything to send
        boolean newDataToSend = !teamsToSend.isEmpty() ||
                !playersToSend.isEmpty() ||
                !gamesToSync.isEmpty() ||
                !eventsToSendForInvalidTeams.isEmpty();

        if (gSyncWorkManager.shouldCancel()) {
            return new Pair<>(processCancellation(), newDataToSend);
        }

        // Being offline does not touch the cancel flag; false is returned together with the
        // pending-data flag.
        if (!AndroidHelper.isOnline(App.mContext)) {
            LOG.info("No network connection. Synchronization with API rescheduled");
            AndroidHelper.setLastSyncMessage("No network connection");
            return new Pair<>(false, newDataToSend);
        }

        LOG.debug("pushAllToApi(): Sending data to the API...");

        pushTeamsToApi(teamsToSend);

        if (gSyncWorkManager.shouldCancel()) {
            return new Pair<>(processCancellation(), newDataToSend);
        }

        pushPlayersToApi(playersToSend);

        if (gSyncWorkManager.shouldCancel()) {
            return new Pair<>(processCancellation(), newDataToSend);
        }

        // Team and player pushes return nothing, so only a game failure or cancel can stop the run
        // before events.
        boolean newGames = pushGamesToApi(gamesToSync);

        if (gSyncWorkManager.shouldCancel()) {
            return new Pair<>(processCancellation(), newDataToSend);
        }

        // Events are never pushed after pushGamesToApi returned false.
        if (!newGames) {
            return new Pair<>(false, newDataToSend);
        }

        // Called only after every game was pushed; a true result rebuilds both event lists, which
        // were gathered earlier.
        boolean wereEventsCancelled = gEventFactory.updateFkFromApiIds(gDatabase, gEventFactory);

        if (wereEventsCancelled) {
            // Refresh the event lists after the foreign keys were updated
            eventsToSend = getEventsToSync(eventPageSize, allGamesForTeams, true);
            eventsToSendForInvalidTeams = getEventsToSync(eventPageSize, allGamesForTeams, invalidEvents);
        }

        LOG.info("Events to sync: " + eventsToSendForInvalidTeams.size() + " of " + eventsToSend.size());

        boolean sendingTeamEventsSuccessful = pushEventsToApi(eventsToSendForInvalidTeams, absIdsForUpdate);

        if (!sendingTeamEventsSuccessful) {
            return new Pair<>(false, newDataToSend);
        }

        // When the list sizes differ the message is recorded and the first value of
        // syncedWithoutErrors is returned, skipping the last cancellation check. Example: 10
        // events from the true query and 7 pushed sets the message and returns true.
        if (eventsToSend.size() != eventsToSendForInvalidTeams.size()) {
            AndroidHelper.setLastSyncMessage("Not all events were pushed. Will try more next synchronization, unless they are for revoked teams.");
            return new Pair<>(syncedWithoutErrors, newDataToSend);
        }

        if (gSyncWorkManager.shouldCancel()) {
            return new Pair<>(processCancellation(), newDataToSend);
        }

        return new Pair<>(syncedWithoutErrors, newDataToSend);
    }

    /**
     * Allows the given {@link BroadcastReceiver} to be informed of sync updates for a category.
     *
     * @param updateListener to assign as listener for the given updateCategory
     * @param updateCategory that the updateListener should listen for
     * @param listenForValue currently unused
     */
    public void registerSyncUpdateReceiver(@NonNull BroadcastReceiver updateListener, @NonNull String updateCategory, Guid... listenForValue) {
        // Each call adds the receiver for one more category, so a listener for several categories
        // registers once per category.
        IntentFilter filter = new IntentFilter(updateCategory);
        gLocalBroadcastManager.registerReceiver(updateListener, filter);
    }

    public void startNonForcedPushSync() {
        // Delays by the work manager's default new-event time, with both flags false.
        gSyncWorkManager.startSync(SyncWorkManager.DEFAULT_NEW_EVENT_SYNC_TIME, false, false);
    }

    public void startSync() {
        boolean isFirstSync = AndroidHelper.isFirstSync();
        // The first sync is delayed DEFAULT_FULL_SYNC_TIME, which is 15 minutes. Later syncs
        // start after 1 ms.
        gSyncWorkManager.startSync(isFirstSync ? SyncWorkManager.DEFAULT_FULL_SYNC_TIME : 1, true, false);
    }

    /**
     * Unregisters a {@link BroadcastReceiver} from getting any updates.
     */
    public void unregisterSyncUpdateReceiver(@NonNull BroadcastReceiver updateListener) {
        // LocalBroadcastManager drops every filter the receiver was registered with, so one call
        // ends all its categories.
        gLocalBroadcastManager.unregisterReceiver(updateListener);
    }

    /**
     * Both public full-sync methods come here with a 1 ms delay and forced event push; on this
     * path the second startSync argument is always true.
     */
    private void interactiveFullSync(int timeMsecToSyncStart, boolean forcePushEvents) {
        gSyncWorkManager.startSync(timeMsecToSyncStart, true, forcePushEvents);
    }
}
