/*
 * Loads, persists, serializes and reconciles football play rows in the events table on top of the
 * shared Event model. The static queries build their SELECT from the factory's column list, so the
 * column order in SELECT_COLUMN_LIST decides which cursor positions the fill methods read. The
 * per-row down, possession, negation, offense and yardline fields are read and written as one
 * fixed group of seven values. When the server answers, overwriteFromResponse copies its values
 * into this row, recomputes the elapsed game time from the quarter values, and then calls the
 * subclass hook for type-specific fields.
 */
package com.belsanex.football.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AndroidRuntimeException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.football.sync.FootballEventSender;
import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.service.ServiceCallUnsychronizedFkException;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.RoboGuice;

/**
 * Base class for football plays stored in the events table.
 */
@SuppressWarnings("CheckResult")
public abstract class FootballEvent extends Event {
    public static final String TAG = "fb.data.FootballEvent";
    public static final Logger LOG = LoggerFactory.getLogger(FootballEventSender.class);

    /**
     * FootballEventFactory.getColumnList returns this string, and it is spliced into every events
     * query here, so reordering entries shifts the positions that cursor readers pick up by index.
     */
    public static final String SELECT_COLUMN_LIST = "_id, " +
            "eventGuid, " +
            "eventType, " +
            "gameId, " +
            "gameCreatorGuid, " +
            "teamSeasonId, " +
            "teamCreatorGuid, " +
            "onBehalfOfTeamSeasonId, " +
            "playNumberInGame, " +
            "eventNumberInPlay, " +
            "points, " +
            "gameTime, " +
            "quarterNumber, " +
            "quarterSecondsRemaining, " +
            "deviceId, " +
            "creatorGuid, " +
            "updatedOn, " +
            "createdOn, " +
            "submittedOn, " +
            "postedOn, " +
            "erroredOn, " +
            "deletedOn, " +
            "down, " +
            "hasPossession, " +
            "isNegated, " +
            "isOffense, " +
            "yardlineEnd, " +
            "yardlineStart, " +
            "yardsToGo, " +
            "blocked, " +
            "good, " +
            "returned, " +
            "touchback, " +
            "fumble, " +
            "fumbleWasLost, " +
            "safety, " +
            "touchdown, " +
            "kickerCreatorGuid, " +
            "kickerId, " +
            "passerCreatorGuid, " +
            "passerId, " +
            "spike, " +
            "playerCreatorGuid, " +
            "playerId, " +
            "receiverCreatorGuid, " +
            "receiverId, " +
            "runnerCreatorGuid, " +
            "runnerId, " +
            "kneel, " +
            "badSnap, " +
            "reason, " +
            "interceptorCreatorGuid, " +
            "interceptorId, " +
            "outOfBounds, " +
            "touchback, " +
            "passResult, " +
            "defenderCreatorGuid, " +
            "defenderId, " +
            "defensiveDistance, " +
            "defensiveFromSpotOfFoul, " +
            "defensiveLossOfDown, " +
            "defensivePenalty, " +
            "defensiveSpotOfFoul, " +
            "defensiveTeamSeasonId, " +
            "defensiveTeamCreatorGuid, " +
            "effect, " +
            "offensiveDistance, " +
            "offensiveFromSpotOfFoul, " +
            "offensiveLossOfDown, " +
            "offensivePenalty, " +
            "offensiveSpotOfFoul, " +
            "offensiveTeamSeasonId, " +
            "offensiveTeamCreatorGuid, " +
            "kind, " +
            "fairCatch, " +
            "returnType, " +
            "loss, " +
            "sack, " +
            "tacklerCreatorGuid, " +
            "tacklerId, " +
            "assistCreatorGuid, " +
            "assistId, " +
            "resultedInFirstDown, " +
            "clockEventType";

    /**
     * Down, possession, negation, offense and the three yardage fields are stored and loaded as a
     * group by insertOrUpdateSpecifics and fillFromCursorSpecifics.
     */
    public int down;
    public boolean hasPossession;
    public boolean isNegated;
    public boolean isOffense;
    public boolean isScoringPlay;
    public int yardlineEnd;
    public int yardlineStart;
    public int yardsToGo;

    public FootballEvent() {
    }

    public FootballEvent(Guid teamCreatorGuid, Guid gameCreatorGuid, Double playNumberInGame, long TeamSeasonId) {
        super(teamCreatorGuid, gameCreatorGuid, playNumberInGame, TeamSeasonId);
    }

    /**
     * Retrieves the non-deleted event rows of the given game, ordered by play number
     * and event number within the play.
     *
     * @param gameCreatorGuid The id of the Game (contest) for which event rows should be retrieved
     * @param db
     * @return List<Event> of the game's events, or null if the database is not open
     */
    public static List<Event> getFootballPlaysByGameCreatorGuid(Guid gameCreatorGuid, SQLiteDatabase db, IEventFactory factory) {
        // A missing or closed database yields null rather than an empty list, so callers must tell
        // "no database" apart from "no plays".
        if (null == db || !db.isOpen()) {
            return null;
        }

        List<Event> eventList = new ArrayList<>();

        // Soft-deleted rows are excluded, and ordering by play number and then event number keeps
        // events of the same play together in recorded order.
        final String eventsSelectQuery = "SELECT "
                + factory.getColumnList()
                + " FROM "
                + "events"
                + " WHERE gameCreatorGuid = ? AND "
                + "deletedOn"
                + " IS NULL"
                + " ORDER BY playNumberInGame, eventNumberInPlay";

        Cursor cursor = db.rawQuery(eventsSelectQuery, LogUtils.toStringArray(gameCreatorGuid));
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // The factory picks the concrete subclass from the row's eventType column
                        // before filling it.
                        eventList.add(factory.fillFromCursor(cursor));
                    } catch (BusinessRuleViolationException ex) {
                        // A row that cannot be mapped to an event type is skipped and optionally
                        // logged, so the returned list can be shorter than the number of matching
                        // rows.
                        if (!Flags.quiet) {
                            Log.e(TAG, String.format(Locale.US,
                                    "Could not fill an event from the database in game %s because of an unexpected " +
                                            "event type",
                                    gameCreatorGuid));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when filling a row throws something
            // other than the caught exception.
            cursor.close();
        }

        return eventList;
    }

    /**
     * Returns the highest PlayNumberInGame of the non-deleted events recorded for the given game
     * on the given device.
     *
     * @param gameCreatorGuid
     * @param deviceGuid
     * @return the latest PlayNumberInGame column value for the given gameCreatorGuid and deviceGuid,
     * or 1 if there is none.
     */
    public static double getLastEventPlayNumberByDeviceGuid(SQLiteDatabase db, Guid gameCreatorGuid, Guid deviceGuid) {
        // Both guids are bound as query arguments, so null values are rejected up front instead of
        // producing a query that silently matches nothing.
        if (gameCreatorGuid == null) {
            final String eTxt = "gameCreatorGuid can not be null.";
            throw new IllegalArgumentException(eTxt);
        }
        if (deviceGuid == null) {
            final String eTxt = "deviceId can not be null.";
            throw new IllegalArgumentException(eTxt);
        }

        // The result is 1.0 when the device has recorded no live event in this game, and also when
        // the stored value is null, since the column read falls back to the same default.
        double lastEventPlayNumberInGame = 1.0;

        // Sorting play numbers descending and keeping one row returns the device's highest play
        // number; for rows with 3.0, 4.5 and 2.0 the result is 4.5.
        final String eventsSelectQuery = "SELECT "
                + "playNumberInGame"
                + " FROM " + "events"
                + " WHERE " + "gameCreatorGuid" + " = ? AND "
                + "deviceId" + " = ? AND "
                + "deletedOn" + " IS NULL ORDER BY " + "playNumberInGame" + " DESC LIMIT 1";

        Cursor cursor = db.rawQuery(eventsSelectQuery, LogUtils.toStringArray(gameCreatorGuid, deviceGuid));

        try {
            if (cursor.moveToFirst()) {
                lastEventPlayNumberInGame = DB.getDoubleOrDefault(cursor, 0, 1.0);
            }
        } finally {
            cursor.close();
        }

        return lastEventPlayNumberInGame;
    }

    /**
     * Gets the most recent play for the given game, optionally omitting timeline only events.
     *
     * @param db               database
     * @param gameCreatorGuid  ID uniquely identifying game
     * @param includeAllEvents whether to include game clock and adjustment events or not
     * @return the last event found in database, which represents the current play
     */
    public static Event getLastPlay(SQLiteDatabase db, IEventFactory factory, Guid gameCreatorGuid, boolean includeAllEvents) {
        Event event = null;
        // When includeAllEvents is false, the event type strings for GameClock and Adjust are
        // inlined as quoted literals, so timeline-only rows cannot be returned as the current
        // play.
        final String eventsSelectQuery = "SELECT "
                + factory.getColumnList()
                + " FROM "
                + "events"
                + " WHERE gameCreatorGuid = ? AND "
                + "deletedOn"
                + " IS NULL"
                + (includeAllEvents
                ? ""
                : " AND " + "eventType" + " <> '" + EventType.GameClock.getType() + "' AND "
                + "eventType" + " <> '" + FootballEventType.Adjust.getType() + "'")
                + " ORDER BY gameTime DESC, " + "playNumberInGame" + " DESC, " + "eventNumberInPlay" + " DESC LIMIT 1";

        Cursor cursor = db.rawQuery(eventsSelectQuery, LogUtils.toStringArray(gameCreatorGuid));
        try {
            if (cursor.moveToFirst()) {
                // The factory creates the right subclass from the row's type, and the fill
                // starting at column 0 then populates it; null is returned when no row matches.
                event = factory.makeEvent(cursor);
                event.fillFromCursor(cursor, 0);
            }
        } finally {
            cursor.close();
        }

        return event;
    }

    /**
     * Appends the football specific fields to the event's serialized JSON.
     *
     * @return the event's serialized JSON
     */
    @Override
    public String GetEventJSONString(@NonNull Gson gson) throws ServiceCallException {
        // The football pairs are appended straight after the base string, each led by a comma, and
        // no closing brace is added here.
        String jsonString = super.GetEventJSONString(gson);

        StringBuilder sb = new StringBuilder(512);

        // Fixed "false" entries come first, followed by the actual values.
        Boolean ignoredStateChange = false;

        sb.append(jsonString).append(",\"IsScoringPlay\": ").append(ignoredStateChange);

        sb.append(",\"HasPossession\": ").append(ignoredStateChange);

        sb.append(",\"IsOffense\": ").append(ignoredStateChange);

        // Gson renders the int and boolean fields as bare JSON literals, for example down 3
        // becomes 3 and hasPossession true becomes true.
        sb.append(",\"Down\": ").append(gson.toJson(down));

        sb.append(",\"YardsToGo\": ").append(gson.toJson(yardsToGo));
        sb.append(",\"YardlineEnd\": ").append(gson.toJson(yardlineEnd));
        sb.append(",\"YardlineStart\": ").append(gson.toJson(yardlineStart));
        sb.append(",\"HasPossession\": ").append(gson.toJson(hasPossession));
        sb.append(",\"IsNegated\": ").append(gson.toJson(isNegated));
        sb.append(",\"IsOffense\": ").append(gson.toJson(isOffense));
        sb.append(",\"IsScoringPlay\": ").append(gson.toJson(isScoringPlay));

        return sb.toString();
    }

    @Override
    public void checkQuarterSecondsRemaining() {
        // Football does not validate the remaining quarter seconds.
    }

    /**
     * Ids that are null or at most zero count as not yet synchronized. If neither a guid nor a
     * usable id is present, nothing is referenced, and the method returns quietly unless
     * ignoreSyncForId is set. A missing guid then fails hard, for example with id 7 and no guid. A
     * guid with id 0 or null throws the unsynchronized-key exception, which holds event sending
     * until the referenced record has an id.
     */
    public void checkEventsForApiSpecificFks(@NonNull String creatorGuidName, @Nullable String friendlyName, @Nullable Long id, @Nullable Guid associatedCreatorGuid, boolean ignoreSyncForId) throws ServiceCallException {
        boolean idIsBad = id == null || id <= 0;
        String logText = id == null ? "null" : Long.toString(id);

        if (associatedCreatorGuid == null && idIsBad && !ignoreSyncForId) {
            return;
        }

        if (associatedCreatorGuid == null) {
            String ex = String.format("Failing synchronization of events due to %s: %s missing its associated CreatorGuid", creatorGuidName, logText);
            LOG.error(ex);
            throw new ServiceCallException(ex);
        } else if (idIsBad) {
            String ex = String.format("%s has not been synchronized (or invalid %s). Pausing synchronization of events until synchronized at least once. %s: %s", friendlyName, creatorGuidName, creatorGuidName, logText);
            LOG.info(ex);
            throw new ServiceCallUnsychronizedFkException(friendlyName + " has not yet been synchronized. Will send associated events when it is. " + logText);
        }
    }

    @Override
    public int fillFromCursorSpecifics(Cursor c, int startIndex) {
        int index = startIndex;

        // Read order must match the seven columns that follow the shared event columns in
        // SELECT_COLUMN_LIST. The returned index lets a subclass continue reading where this group
        // stops.
        down = DB.getInteger(c, index++);
        hasPossession = DB.getBoolean(c, index++);
        isNegated = DB.getBoolean(c, index++);
        isOffense = DB.getBoolean(c, index++);

        yardlineEnd = DB.getInteger(c, index++);
        yardlineStart = DB.getInteger(c, index++);
        yardsToGo = DB.getInteger(c, index++);

        return index;
    }

    /**
     * With possession, the event's own team is the possessing team; without it, the opposing team
     * is. For example, if the event belongs to the home team and hasPossession is false, the
     * visitor is returned.
     */
    public TeamSeason getPossessingTeam(GameState gameState) {
        return hasPossession
                ? gameState.home.CreatorGuid.equals(teamCreatorGuid) ? gameState.home : gameState.visitor       // Offense
                : gameState.home.CreatorGuid.equals(teamCreatorGuid) ? gameState.visitor : gameState.home;     // Defense
    }

    /**
     * The value is negative when the ball moved backward; a play starting on 30 and ending on 22
     * gives -8.
     */
    public int getYardsGained() {
        return yardlineEnd - yardlineStart;
    }

    @Override
    public void insertOrUpdateSpecifics(ContentValues values) {
        // Written under the same column names that SELECT_COLUMN_LIST reads back, so a row
        // survives a save and reload round trip.
        values.put("down", down);
        values.put("hasPossession", hasPossession);
        values.put("isNegated", isNegated);
        values.put("isOffense", isOffense);
        values.put("yardlineEnd", yardlineEnd);
        values.put("yardlineStart", yardlineStart);
        values.put("yardsToGo", yardsToGo);
    }

    /**
     * Subclasses resolve the players shown in the play description, reading them through the given
     * database.
     */
    public abstract Player getDescriptionPlayer1(SQLiteDatabase db);

    public abstract Player getDescriptionPlayer2(SQLiteDatabase db);

    @Override
    public void overwriteFromResponse(SQLiteDatabase db, Event newEvent) {
        // The shared event fields are overwritten first, and the football-specific values are
        // copied afterward from the same response object.
        super.overwriteFromResponseBase(db, newEvent);

        FootballEvent rowFootballEvent = this;
        FootballEvent responseFootballEvent = (FootballEvent) newEvent;

        rowFootballEvent.eventType = responseFootballEvent.eventType;
        rowFootballEvent.GameId = responseFootballEvent.GameId;
        if (rowFootballEvent.GameId != null && !rowFootballEvent.GameId.equals(responseFootballEvent.GameId)) {
            SynchronizedObject game = Contest.getByGameId(db, rowFootballEvent.GameId);
            rowFootballEvent.gameCreatorGuid = game == null ? null : game.CreatorGuid;
        }

        Integer rowQuarterNumber = responseFootballEvent.QuarterNumber;
        Integer rowQuarterSecondsRemaining = responseFootballEvent.QuarterSecondsRemaining;

        // Required to have game values.
        if (rowQuarterNumber == null || rowQuarterSecondsRemaining == null) {
            String error = "Missing game time values from EventCreatorGuid: " + responseFootballEvent.CreatorGuid;
            throw new BusinessRuleViolationException(error);
        }

        rowFootballEvent.QuarterNumber = rowQuarterNumber;
        rowFootballEvent.QuarterSecondsRemaining = rowQuarterSecondsRemaining;
        // The game is looked up by the response's GameId; without a local game there is no game
        // preference to convert quarter time, so the method aborts.
        Contest game = Contest.getByGameId(db, responseFootballEvent.GameId);

        if (game == null) {
            throw new AndroidRuntimeException("Missing game for GameId: " + responseFootballEvent.GameId);
        }

        // -1 means the event was recorded on behalf of the home team.
        TeamSeason team = null;
        // The team that owns the game preference is resolved here, either as the game's home team
        // or by the given team season id, and it must exist locally.
        if (responseFootballEvent.OnBehalfOfTeamSeasonId == -1L) {
            team = TeamSeason.getByCreatorGuid(db, game.homeTeamCreatorGuid);
        } else {
            team = TeamSeason.getByTeamSeasonId(db, responseFootballEvent.OnBehalfOfTeamSeasonId);
        }

        if (team == null) {
            throw new AndroidRuntimeException("Missing team for onBehalfOfTeamSeasonId: " + responseFootballEvent.OnBehalfOfTeamSeasonId);
        }

        // The preference factory comes from the injector bound to the application context, and
        // getOrCreate ensures a preference exists for this game and team pair.
        IGamePreferenceFactory gamePreferenceFactory = RoboGuice.getInjector(App.mContext).getInstance(IGamePreferenceFactory.class);

        FootballGamePreference gamePreference = (FootballGamePreference) GamePreference.getOrCreate(gamePreferenceFactory, db, game.CreatorGuid, team.CreatorGuid, responseFootballEvent.GameId, team.teamSeasonId);
        // Converts quarter number and seconds remaining into total elapsed seconds using the
        // game's preference settings, so gameTime stays consistent with the ordering used by
        // getLastPlay.
        rowFootballEvent.gameTime = FootballGameTimeService.getElapsedSeconds(rowQuarterNumber, rowQuarterSecondsRemaining, gamePreference);
        rowFootballEvent.Points = responseFootballEvent.Points;
        rowFootballEvent.EventNumberInPlay = responseFootballEvent.EventNumberInPlay;
        rowFootballEvent.PlayNumberInGame = responseFootballEvent.PlayNumberInGame;
        rowFootballEvent.OnBehalfOfTeamSeasonId = responseFootballEvent.OnBehalfOfTeamSeasonId;
        rowFootballEvent.TeamSeasonId = responseFootballEvent.TeamSeasonId;

        rowFootballEvent.down = responseFootballEvent.down;
        rowFootballEvent.hasPossession = responseFootballEvent.hasPossession;
        rowFootballEvent.isNegated = responseFootballEvent.isNegated;
        rowFootballEvent.isOffense = responseFootballEvent.isOffense;
        rowFootballEvent.yardlineEnd = responseFootballEvent.yardlineEnd;
        rowFootballEvent.yardlineStart = responseFootballEvent.yardlineStart;
        rowFootballEvent.yardsToGo = responseFootballEvent.yardsToGo;
        // The subclass hook runs last and receives the response event, so its type-specific fields
        // are copied after all shared and football fields are set.
        overwriteFromResponseSpecific(db, responseFootballEvent);
    }

    /**
     * Hook that lets subclasses copy their own fields from the response event.
     */
    public abstract void overwriteFromResponseSpecific(SQLiteDatabase db, FootballEvent rowFootballEvent);

    @Override
    public String toString() {
        // Requires eventType and PlayNumberInGame to be non-null, while a null game guid prints as
        // the word null; the time part reads as quarter number slash seconds remaining.
        String ap = eventType.getType();
        String ae = "null";
        if (gameCreatorGuid != null) {
            ae = gameCreatorGuid.toString();
        }

        return String.format(Locale.US, "%s { game: %s, teamSeasonId: %d, time: %d/%d, %s }",
                ap,
                ae,
                TeamSeasonId,
                QuarterNumber,
                QuarterSecondsRemaining,
                PlayNumberInGame.toString());
    }
}
