package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.AndroidRuntimeException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.helper.AndroidHelper;
import app.helper.LogUtils;
import app.helper.TimeZoneUtils;

import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.IEventType;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * Base type for a single game event stored in the "events" table. Subclasses add sport-specific
 * columns through fillFromCursorSpecifics and insertOrUpdateSpecifics. Equality and hashing depend
 * only on CreatorGuid.
 */
@Instrumented
public abstract class Event extends SynchronizedObject<Long> {

    public static final String DATABASE_TABLE_NAME = "events";
    public static final String SELECT_COLUMN_EVENTNUMBERINPLAY = "eventNumberInPlay";
    public static final String SELECT_COLUMN_GAMETIME = "gameTime";
    /**
     * Order matters: fillFromCursor reads columns by position in exactly this sequence, from _id
     * through deviceId, and then hands the rest to the parent class.
     */
    public static final String SELECT_COLUMN_LIST = "_id, eventGuid, eventType, gameId, gameCreatorGuid, teamSeasonId, teamCreatorGuid, onBehalfOfTeamSeasonId, playNumberInGame, eventNumberInPlay, points, gameTime, quarterNumber, quarterSecondsRemaining, deviceId, creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, deletedOn";
    public static final String SELECT_COLUMN_PLAYNUMBERINGAME = "playNumberInGame";
    public static final String TAG = "ds.Data.Event";

    /**
     * The row id of this event.
     */
    public Long id;

    /**
     * The event type for this event.
     */
    public IEventType eventType;

    /**
     * The id of the game in which the event occurred.
     */
    public Long GameId;

    /**
     * The creator guid of the game in which the event occurred.
     */
    public Guid gameCreatorGuid;
    /**
     * The id of the TeamSeason for which the event occurred.
     */
    public Long TeamSeasonId;
    /**
     * The creator guid of the team for which the event occurred.
     */
    public Guid teamCreatorGuid;
    /**
     * The id of the TeamSeason for which the event is on behalf. I.e. the opposing team during a opponent fumble (on behalf of the defending team).
     */
    public Long OnBehalfOfTeamSeasonId;
    /**
     * The play number in game at which this event occurred. Each play might have some number of events (penalty, returns, etc.), thus we have separate fields
     * for play number (major event) and event number (minor event).
     */
    public Double PlayNumberInGame = (double) 1;
    /**
     * The minor event number for this play in game. For example primary events could be {"Catch", "Run", "Kickoff", etc...}. The EventNumberInPlay allows you
     * to track the events in this play which cascade from the initial event, i.e. {"Penalty", "Return", "Touchdown", etc...}.
     */
    public Long EventNumberInPlay = 0L;
    /**
     * Points awarded (or subtracted) for this event.
     */
    public Integer Points = 0;
    /**
     * The elapsed game time in seconds.
     */
    public long gameTime;

    public Integer QuarterNumber;

    public Integer QuarterSecondsRemaining;

    /**
     * Default constructor.
     */
    public Event() {
    }

    /**
     * Constructor for derived type instantiation.
     *
     * @param creatorGuid        The ID used in creating the event.
     * @param withgameCreatorGuid The ID for the game in which this event is occurring.
     * @param playNumberInGame   The play number in which this event occurred.
     * @param eventNumberInPlay  The event number in the play in which the event occurred.
     */
    public Event(Guid creatorGuid, Guid withgameCreatorGuid, Double playNumberInGame, long eventNumberInPlay) {
        super(creatorGuid);

        this.gameCreatorGuid = withgameCreatorGuid;

        PlayNumberInGame = playNumberInGame == null ? 1 : playNumberInGame;

        // The given event number is kept only when a play number is also given. With no play
        // number the event starts as play 1, event 0.
        EventNumberInPlay = playNumberInGame == null ? 0 : eventNumberInPlay;
    }

    /**
     * Deletes all {@link Event}s for the creatorGuids listed
     *
     * @param db          The database instance on which to act
     * @param gameCreatorGuid The creator guid of the game for which events should be deleted.
     * @param creatorGuids The list of creator guids that should be deleted for this gameCreatorGuid.     @return <c>true</c> if the operation completed successfully; else <c>false</c>.
     * @throws SQLiteException if database error occurs
     */
    public static boolean deleteByCreatorGuids(@NonNull SQLiteDatabase db, @NonNull Guid gameCreatorGuid, @NonNull List<Guid> creatorGuids) {
        // An empty list returns early because "IN ()" is not valid SQL. Nothing is queried and the
        // call counts as success.
        if (creatorGuids.isEmpty()) {
            return true;
        }

        // Slot 0 is kept for the game guid (filled below), so the creator guids start at slot 1.
        int position = 1;
        String[] selectionArgs = new String[1 + creatorGuids.size()];
        StringBuilder creatorGuidList = new StringBuilder("gameCreatorGuid = ? AND creatorGuid IN (");
        for (Guid creatorGuid : creatorGuids) {
            creatorGuidList.append("?,");
            selectionArgs[position++] = creatorGuid.toString();
        }
        // Removes the trailing comma left by the last "?," placeholder.
        creatorGuidList.deleteCharAt(creatorGuidList.length() - 1);
        creatorGuidList.append(")");

        // This is a soft delete. The rows stay, but DeletedOn is set, and SubmittedOn gets the
        // same timestamp so the rows are picked up as modified.
        long deletedOn = new Date().getTime();
        ContentValues cv = new ContentValues();
        cv.put("DeletedOn", deletedOn);
        cv.put("SubmittedOn", deletedOn);

        selectionArgs[0] = gameCreatorGuid.toString();

        int updated;
        if (db instanceof SQLiteDatabase) {
            updated = SQLiteInstrumentation.update(db,DATABASE_TABLE_NAME, cv, creatorGuidList.toString(), selectionArgs);
        } else {
            updated = db.update(DATABASE_TABLE_NAME, cv, creatorGuidList.toString(), selectionArgs);
        }

        // This is true only when every listed guid matched one row. A duplicate guid in the list,
        // or a guid with no row for this game, makes it false even though the matching rows were
        // updated.
        return (updated == creatorGuids.size());
    }

    /**
     * Deletes all {@link Event}s with PlayNumberInGame equal to the {@link Event} represented by the creatorGuid.
     *
     * @param db          The database instance on which to act
     * @param callerEventFactory caller's event factory instance
     * @param gameCreatorGuid The creator guid of the game for which events should be deleted.
     * @param eventCreatorGuid The creator guid of the event whose {@link com.belsanex.shared.Data.Event#PlayNumberInGame}
     *                    will be used to delete the {@link Event}s.
     * @throws SQLiteException if database error occurs
     */
    public static List<Event> deleteByPlayNumberInGame(@NonNull SQLiteDatabase db, @NonNull IEventFactory callerEventFactory,
                                                       @NonNull Guid gameCreatorGuid, @NonNull Guid eventCreatorGuid) {
        Cursor result;
        StringBuilder whereSb = new StringBuilder();
        // The subquery looks up the play number of the given event, so that event itself is part
        // of the result when it is not deleted.
        whereSb.append("SELECT ").append(callerEventFactory.getColumnList())
                .append(" FROM ").append(DATABASE_TABLE_NAME)
                .append(" WHERE gameCreatorGuid = ? AND ")
                .append("deletedOn").append(" IS NULL AND ")
                .append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" = (SELECT ")
                .append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" FROM ").append(DATABASE_TABLE_NAME)
                .append(" WHERE gameCreatorGuid = ? AND creatorGuid = ?)");

        String[] whereParms = { gameCreatorGuid.toString(), gameCreatorGuid.toString(), eventCreatorGuid.toString() };
        String wherePlayNumberSqlStr = whereSb.toString();
        whereParms = LogUtils.toStringArray(whereParms);

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,wherePlayNumberSqlStr, whereParms);
        } else {
            result = db.rawQuery(wherePlayNumberSqlStr, whereParms);
        }

        List<Event> eventsToDelete = new ArrayList<>();
        try {
            boolean getEvents = result.moveToFirst();
            while (getEvents) {
                Event e = callerEventFactory.makeEvent(result);
                e.fillFromCursor(result, 0);
                // DeletedOn is set only on the in-memory copies; the local rows are not updated
                // here. The API submission below carries the deletion.
                e.DeletedOn = new Date();
                eventsToDelete.add(e);
                getEvents = result.moveToNext();
            }
        } finally {
            result.close();
        }

        // call the API to delete these records
        for (Event e : eventsToDelete) {
            e.submitToApi(db, false, null);
        }

        return eventsToDelete;
    }

    /**
     * Returns a play number strictly between two existing ones, rounded to 2 significant digits.
     * For example, 3 and 4 give 3.5. When upper is not above lower, which includes an upper of 0
     * meaning "no later play", the result is lower + 1: 3 and 0 give 4.
     */
    @VisibleForTesting
    public static double findInBetweenNumber(double lowerBound, double upperBound) {
        // Negative bounds are treated as 0.
        if (lowerBound < 0) {
            lowerBound = 0;
        }
        if (upperBound < 0) {
            upperBound = 0;
        }
        final double increment = 2.0;
        final double constSigDigits = 2.0;
        final double pointZeroOne = 0.01;
        double inBetween = App.roundToSignificantDigits((int) constSigDigits,
                lowerBound + ((((upperBound <= lowerBound) ? lowerBound + increment : upperBound) - lowerBound) / 2.0));
        // Rounding can pull the midpoint back onto or next to the lower bound. When that happens,
        // 0.01 is added so the new number still sorts after the lower bound.
        if (inBetween - lowerBound < pointZeroOne) {
            return App.roundToSignificantDigits((int) constSigDigits, inBetween + pointZeroOne);
        }
        return inBetween;
    }

    /**
     * Retrieves the {@link Event} with the creatorGuid
     *
     * @param db          The database instance on which to act
     * @param caller      The event factory for the given caller.
     * @param creatorGuid The creator guid of the {@link Event}
     * @return the event
     * @throws SQLiteException if database error occurs
     */
    public static Event get(SQLiteDatabase db, IEventFactory caller, Guid creatorGuid) {
        if (creatorGuid == null)
            return null;

        // This matches on the creatorGuid column, as getByCreatorGuid does.
        final String where = "SELECT " + caller.getColumnList() + " FROM "
            + DATABASE_TABLE_NAME + " WHERE creatorGuid = ? ";
        String[] whereParms = LogUtils.toStringArray(creatorGuid);

        Cursor result;
        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,where, whereParms);
        } else {
            result = db.rawQuery(where, whereParms);
        }

        try {
            boolean getEvents = result.moveToFirst();
            if (getEvents) {
                Event e = caller.makeEvent(result);
                e.fillFromCursor(result, 0);
                return e;
            }

            return null;
        } finally {
            result.close();
        }
    }

    /**
     * Retrieves an {@link Event} with the creatorGuid.
     *
     * @param db          The database instance on which to act
     * @param caller      The event factory for the given caller.
     * @param creatorGuid The creator guid of the {@link Event}
     * @return an {@link Event} or null.
     * @throws SQLiteException if database error occurs
     */
    public static Event getByCreatorGuid(SQLiteDatabase db, IEventFactory caller, Guid creatorGuid) {
        Cursor result = SynchronizedObject.getByCreatorGuid(db, DATABASE_TABLE_NAME, caller.getColumnList(), creatorGuid);

        if (result == null) {
            return null;
        }

        try {
            boolean getEvents = result.moveToFirst();

            if (getEvents) {
                Event e = caller.makeEvent(result);
                e.fillFromCursor(result, 0);
                return e;
            }

            return null;
        } finally {
            result.close();
        }
    }

    /**
     * Retrieves a ArrayList of Event objects by gameCreatorGuid
     *
     * @param db          The database instance on which to act
     * @param caller      The event factory for the given caller.
     * @param gameCreatorGuid The game creator guid
     * @return a ArrayList of Event objects
     * @throws SQLiteException if database error occurs
     */
    public static List<Event> getByGameCreatorGuid(SQLiteDatabase db, IEventFactory caller, Guid gameCreatorGuid) {
        Cursor result = null;
        List<Event> results = new ArrayList<Event>();

        // Passing a null gameCreatorGuid drops the game filter and returns non-deleted events from
        // every game. Results are sorted by play number and then by event number in play.
        StringBuilder sql = new StringBuilder("SELECT ").append(caller.getColumnList()).append(" FROM ")
                .append(DATABASE_TABLE_NAME).append(" WHERE ");

        if (gameCreatorGuid != null) {
            sql.append(" gameCreatorGuid = ? AND ");
        }

        sql.append("deletedOn").append(" IS NULL ORDER BY ").append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" ASC, ")
                .append(SELECT_COLUMN_EVENTNUMBERINPLAY).append(" ASC ");

        String[] select = null;

        if (gameCreatorGuid != null) {
            select = LogUtils.toStringArray(gameCreatorGuid);
        }

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,sql.toString(), select);
        } else {
            result = db.rawQuery(sql.toString(), select);
        }

        try {
            boolean getEvents = result.moveToFirst();

            if (getEvents) {
                do {
                    Event e = caller.makeEvent(result);
                    e.fillFromCursor(result, 0);
                    results.add(e);
                    getEvents = result.moveToNext();
                } while (getEvents);
            }
        } finally {
            result.close();
        }

        return results;
    }

    /**
     * Fetch {@link Event} an event given an id.
     *
     * @param db The database instance on which to act
     * @param caller The event factory for the given caller.
     * @param id the ID of the {@link Event} if found.
     * @return an {@link Event} or null.
     * @throws SQLiteException if database error occurs
     */
    @Nullable public static Event getById(@NonNull SQLiteDatabase db, @NonNull IEventFactory caller, @Nullable Long id) {
        // A null or non-positive id never matches a stored row, so no query is run.
        if (id == null || id <= 0)
            return null;

        Cursor result = null;
        StringBuilder sql = new StringBuilder("SELECT ").append(caller.getColumnList()).append(" FROM ")
                .append(DATABASE_TABLE_NAME).append(" WHERE _id = ?");

        String[] select = LogUtils.toStringArray(id);

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,sql.toString(), select);
        } else {
            result = db.rawQuery(sql.toString(), select);
        }

        Event e = null;
        try {
            boolean getEvents = result.moveToFirst();

            if (getEvents) {
                e = caller.makeEvent(result);
                e.fillFromCursor(result, 0);
            }
        } finally {
            result.close();
        }

        return e;
    }

    /**
     * @param db              The database instance on which to act
     * @param caller          Need to know which factory to use to create the object.
     * @param gameCreatorGuid      The game to search
     * @param includeGameClock Indicates whether or not to include clock events in the search.
     * @return the last play for a game
     * @throws SQLiteException if database error occurs
     */
    public static Event getLastPlay(SQLiteDatabase db, IEventFactory caller, Guid gameCreatorGuid, boolean includeGameClock) {
        Cursor result;
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(caller.getColumnList()).append(" FROM ")
                .append(DATABASE_TABLE_NAME).append(" WHERE gameCreatorGuid = ? AND ")
                .append("deletedOn").append(" IS NULL");

        // Clock events are left out by their type string unless they are asked for.
        if (!includeGameClock) {
            sql.append(" AND eventType <> '").append(EventType.GameClock.getType()).append("'");
        }

        // gameTime sorts first, so the latest event on the game clock wins even if another event
        // has a higher play number.
        sql.append(" ORDER BY ")
                .append(SELECT_COLUMN_GAMETIME).append(" DESC, ")
                .append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" DESC, ")
                .append(SELECT_COLUMN_EVENTNUMBERINPLAY).append(" DESC LIMIT 1");

        String[] whereParms = LogUtils.toStringArray(gameCreatorGuid);

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,sql.toString(), whereParms);
        } else {
            result = db.rawQuery(sql.toString(), whereParms);
        }

        Event e = null;
        try {
            boolean getEvents = result.moveToFirst();

            if (getEvents) {
                e = caller.makeEvent(result);
                e.fillFromCursor(result, 0);
            }
        } finally {
            result.close();
        }

        return e;
    }

    /**
     * Retrieves a list of new/modified events.
     *
     * @param db              The database instance on which to act
     * @param caller          Need to know which factory to use to create the object.
     * @param gameCreatorGuid      An optional limit to a particular game.
     * @param limit           an integer to limit the number of records (0 == unlimited).
     * @param excludeRevoked  When false, events for revoked teams are left out.
     * @return the list of events
     * @throws SQLiteException if database error occurs
     */
    public static List<Event> getNewOrModified(SQLiteDatabase db, IEventFactory caller, Guid gameCreatorGuid, int limit,
                                               boolean excludeRevoked) {
        Cursor result = null;
        List<Event> results = new ArrayList<Event>();

        // The column list is rewritten to be qualified by table, because team_seasons shares names
        // such as _id and deletedOn. For example, "_id, eventGuid, eventType" becomes "e._id AS
        // _id, e.eventGuid AS eventGuid, e.eventType AS eventType".
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(caller.getColumnList()
                        .replaceFirst("_id", "e._id AS _id")
                        .replaceAll(", (\\w+)", ", e.$1 AS $1"))
                .append(" FROM ")
                .append(DATABASE_TABLE_NAME)
                .append(" e INNER JOIN ")
                .append("team_seasons")
                .append(" ts ON ts.teamSeasonId = onBehalfOfTeamSeasonId AND ts.deletedOn IS NULL WHERE");

        // Each optional condition ends in "AND". The submitted/posted/errored condition is always
        // appended last, so the WHERE clause never ends on a dangling AND.
        if (!excludeRevoked) {
            sql.append(" ts.revoked = 0 AND");
        }

        if (gameCreatorGuid != null) {
            sql.append(" e.gameCreatorGuid = ? AND");
        }

        // also leave out events whose game or team season ids are not known yet
        if (!excludeRevoked) {
            sql.append(" e.gameId IS NOT NULL AND e.teamSeasonId IS NOT NULL AND");
        }

        // "New or modified" means any of these sync timestamps is set.
        sql.append(" (e.submittedOn IS NOT NULL OR e.postedOn IS NOT NULL OR e.erroredOn IS NOT NULL)");

        // The order is fixed only for a single game. Across games, the row order is whatever
        // SQLite returns.
        if (gameCreatorGuid != null) {
            sql.append(" ORDER BY e.")
                    .append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" ASC, e.")
                    .append(SELECT_COLUMN_EVENTNUMBERINPLAY).append(" ASC ");
        }

        // A limit of 0 or less means no LIMIT clause at all.
        if (limit > 0) {
            sql.append(" LIMIT ").append(Integer.toString(limit));
        }

        String[] select = null;

        if (gameCreatorGuid != null) {
            select = LogUtils.toStringArray(gameCreatorGuid);
        }

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,sql.toString(), select);
        } else {
            result = db.rawQuery(sql.toString(), select);
        }

        try {
            boolean getEvents = result.moveToFirst();

            if (getEvents) {
                do {
                    Event e = caller.makeEvent(result);
                    e.fillFromCursor(result, 0);
                    results.add(e);
                    getEvents = result.moveToNext();
                } while (getEvents);
            }
        } finally {
            result.close();
        }

        return results;
    }

    /**
     * Returns the next play number in game.
     *
     * @param db The database instance on which to act
     * @param withgameCreatorGuid The game in which to get the play number
     * @return the next play number in game
     * @throws SQLiteException if database error occurs
     */
    public static double getNextPlayNumber(@NonNull SQLiteDatabase db, @NonNull Guid withgameCreatorGuid) {
        return getNextSequence(db, withgameCreatorGuid);
    }

    /**
     * Returns the next play number in game.
     *
     * @param db The database instance on which to act
     * @param withgameCreatorGuid The game in which to get the play number
     * @return the next play number in game
     * @throws SQLiteException if database error occurs
     */
    public static double getNextSequence(@NonNull SQLiteDatabase db, @NonNull Guid withgameCreatorGuid) {
        // Returns the highest play number plus 1. Fractional numbers carry through, so a highest
        // value of 3.5 gives 4.5. Deleted rows are not filtered out, so a deleted play's number is
        // not handed out again.
        Cursor result = null;
        try {
            double nextSequence;

            String sql = String.format("SELECT MAX(%s) + 1 FROM %s WHERE gameCreatorGuid = ?",
                    SELECT_COLUMN_PLAYNUMBERINGAME, DATABASE_TABLE_NAME);
            String[] whereArgs = LogUtils.toStringArray(withgameCreatorGuid);

            if (db instanceof SQLiteDatabase) {
                result = SQLiteInstrumentation.rawQuery(db,sql, whereArgs);
            } else {
                result = db.rawQuery(sql, whereArgs);
            }

            // MAX over no rows is NULL, which makes a game with no events start at play 1.
            if (result.moveToFirst() && !result.isNull(0)) {
                nextSequence = result.getDouble(0);
            } else {
                nextSequence = 1;
            }

            // A result of 0 or less is raised to 1.
            return nextSequence <= 0 ? 1 : nextSequence;
        } finally {
            if (null != result) {
                result.close();
            }
        }
    }

    /**
     * @param db              The database instance on which to act
     * @param callerFactory   The factory used to find the delegated types.
     * @param gameCreatorGuid         Game of interest.
     * @param quarterNumber   Quarter to filter on.
     * @param preferences     The preferences currently in use.
     * @return all the plays in the quarter for the game supplied.
     * @throws SQLiteException if database error occurs
     */
    public static List<Map<String, String>> getPlaysByQuarter(SQLiteDatabase db, IEventFactory callerFactory,
                                                              Guid gameCreatorGuid, int quarterNumber,
                                                              GamePreference preferences) {
        List<Map<String, String>> results;
        Cursor result = null;
        int count;

        int minTime;
        int maxTime;
        // Periods past regulation are overtime and use the overtime length instead of the period
        // length.
        int periodsInRegulation = preferences.useHalves ? 2 : 4;

        if (quarterNumber > periodsInRegulation) {
            // With 4 quarters of 12 minutes and 5-minute overtime, quarter 5 spans game time 2880
            // to 3180 and quarter 6 spans 3180 to 3480.
            int regulationTime = periodsInRegulation * preferences.periodLength * 60;
            minTime = regulationTime;
            minTime += (quarterNumber - periodsInRegulation - 1) * (preferences.overtimeLength * 60);
            maxTime = minTime + (preferences.overtimeLength * 60);
        } else {
            // With 12-minute quarters, quarter 2 spans game time 720 to 1440. The range is
            // half-open, so an event at exactly 1440 belongs to quarter 3.
            minTime = (quarterNumber - 1) * preferences.periodLength * 60;
            maxTime = minTime + (preferences.periodLength * 60);
        }

        StringBuilder whereStatement = new StringBuilder().append("SELECT ")
                .append(callerFactory.getColumnList()
                        .replaceFirst("_id", "e._id AS _id")
                        .replaceAll(", (\\w+)", ", e.$1 AS $1"))
                .append(", p.firstName as firstName, p.lastName AS lastName, COALESCE(cp.jersey, p.jerseyNumber) AS jersey, " +
                        "t.teamName AS teamName, t.teamAcronym AS teamAcronym FROM ")
                .append(DATABASE_TABLE_NAME).append(" e LEFT JOIN ")
                .append("players").append(" p ON p.creatorGuid = e.playerCreatorGuid LEFT JOIN ")
                .append("team_seasons").append(" t ON t.creatorGuid = e.teamCreatorGuid LEFT OUTER JOIN ")
                .append("contest_players").append(" cp ON cp.playerCreatorGuid = p.creatorGuid AND cp.gameCreatorGuid = e.gameCreatorGuid " +
                        "WHERE e.gameCreatorGuid = ? AND e.")
                .append("deletedOn").append(" IS NULL AND e.gameTime >= ? AND e.gameTime < ? AND e.").append("eventType").append(" <> ?")
                .append(" ORDER BY e.").append(SELECT_COLUMN_GAMETIME)
                .append(" ASC, e.").append(SELECT_COLUMN_PLAYNUMBERINGAME)
                .append(" ASC, e.").append(SELECT_COLUMN_EVENTNUMBERINPLAY).append(" ASC");

        String sql = whereStatement.toString();
        String[] whereArgs = new String[]{gameCreatorGuid.toString(), Integer.toString(minTime), Integer.toString(maxTime),
                EventType.GameClock.getType()};
        whereArgs = LogUtils.toStringArray(whereArgs);

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,sql, whereArgs);
        } else {
            result = db.rawQuery(sql, whereArgs);
        }

        // The row count is read before iterating and also bounds the loop below.
        count = result.getCount();
        Log.i(TAG, String.format("getPlaysByQuarter(%d) Play count: %d", quarterNumber, count));

        results = new ArrayList<Map<String, String>>(count);

        try {
            boolean getResults = result.moveToFirst();

            if (getResults) {
                int position = 0;
                position = result.getColumnIndex("eventType");
                int firstNamePosition = result.getColumnIndex("firstName");
                int lastNamePosition = result.getColumnIndex("lastName");
                int jerseyPosition = result.getColumnIndex("jersey");
                int teamNamePosition = result.getColumnIndex("teamName");
                int teamAcronymPosition = result.getColumnIndex("teamAcronym");

                // Without eventType the rows cannot be turned into typed events, so a missing
                // column throws instead of building wrong descriptions.
                if (position < 0) {
                    throw new BusinessRuleViolationException("Missing event.eventType column");
                }

                while (count-- > 0) {
                    String eventTypeName = DB.getString(result, position);
                    IEventType eventType = callerFactory.getByStringType(eventTypeName);
                    Event e = callerFactory.fillFromCursor(eventType, result);

                    // Of the clock events, only the end of the game is listed as a play.
                    if (EventType.GameClock.equals(eventType) && !(((ClockEvent) e).gameClockEventType == ClockEventType.EndGame)) {
                        continue;
                    }

                    Player player = new Player();
                    player.FirstName = DB.getStringOrNull(result, firstNamePosition);
                    player.LastName = DB.getStringOrNull(result, lastNamePosition);
                    player.JerseyNumber = DB.getStringOrNull(result, jerseyPosition);
                    Team team = new Team();
                    team.teamAcronym = DB.getStringOrNull(result, teamAcronymPosition);
                    team.teamName = DB.getStringOrNull(result, teamNamePosition);
                    String playDescription = e.getPlayDescription(preferences, team, null, player, null, true, true);
                    /*
                    PLAY DESCRIPTION FORMAT:
                    line1 = Formatted quarter time remaining
                    line2 = Verbose description of the play
                    eventCreatorGuid = creatorGuid of the Event
                     */
                    QuarterTimeRemaining qtr = FootballGameTimeService.getQuarterTimeRemaining(e.gameTime, preferences);
                    Map<String, String> params = new HashMap<>();
                    // For example, 125 seconds remaining is shown as "02:05".
                    params.put("line1", String.format(Locale.US, "%02d:%02d", qtr.getTimeRemaining() / 60, qtr.getTimeRemaining() % 60));
                    params.put("line2", playDescription);
                    params.put("eventCreatorGuid", e.CreatorGuid.toString());
                    results.add(params);

                    getResults = result.moveToNext();
                    if (!getResults) {
                        break;
                    }
                }
            }
        } finally {
            result.close();
        }

        return results;
    }

    /**
     * Marks the end of a half.
     *
     * @param callerFactory   The event factory for the given caller.
     * @param withgameCreatorGuid        Game in which the event is occurring.
     * @param onBehalfOf      TeamSeason on whose behalf the event is occurring.
     * @param playNumberInGame The play number in the game when the event is occurring.
     * @param preferences     The preferences currently in use.
     * @return a new <c>{ClockEvent}</c>
     */
    public static ClockEvent markHalfFinished(IEventFactory callerFactory, Guid withgameCreatorGuid, TeamSeason onBehalfOf, Long onBehalfOfTeamSeasonId,
                                              double playNumberInGame, GamePreference preferences) {
        // With halves this is the second half; with quarters it is the third quarter. Either way,
        // the event sits at the start of the second half, with a full period remaining.
        int halfNumber = preferences.useHalves ? 2 : 3;

        ClockEvent clockEvent = (ClockEvent) callerFactory.makeEvent(EventType.GameClock);
        clockEvent.gameCreatorGuid = withgameCreatorGuid;
        clockEvent.teamCreatorGuid = onBehalfOf.CreatorGuid;
        clockEvent.TeamSeasonId = onBehalfOf.teamSeasonId;
        clockEvent.OnBehalfOfTeamSeasonId = onBehalfOfTeamSeasonId;
        clockEvent.gameTime = FootballGameTimeService.getElapsedSeconds(halfNumber, preferences.periodLength * 60, preferences);
        clockEvent.QuarterNumber = halfNumber;
        clockEvent.QuarterSecondsRemaining = preferences.periodLength * 60;
        clockEvent.PlayNumberInGame = playNumberInGame;
        clockEvent.gameClockEventType = ClockEventType.HalftimeEnded;

        return clockEvent;
    }

    /**
     * Marks the end of the quarter for the game
     *
     * @param callerFactory   The event factory for the given caller.
     * @param gameCreatorGuid The guid of the game
     * @param eventCreatorGuid The creator guid of the team
     * @param teamSeasonId The ID of the TeamSeason
     * @param onBehalfOfTeamSeasonId The ID of the TeamSeason for which this clock event is happening
     * @param playNumberInGame The play number in the game when the event is occurring.
     * @param quarterNumber The quarter number.
     * @param isGameEnd Indicates whether the finished quarter is the end of the game.
     * @param preferences The preferences for the game
     * @return a new <c>{ClockEvent}</c> that represents the end of a quarter.
     */
    public static ClockEvent markQuarterFinished(IEventFactory callerFactory, Guid gameCreatorGuid, Guid eventCreatorGuid, Long teamSeasonId,
                                    Long onBehalfOfTeamSeasonId, double playNumberInGame, long quarterNumber, boolean isGameEnd, GamePreference preferences) {
        ClockEvent clockEvent = (ClockEvent)callerFactory.makeEvent(EventType.GameClock);
        clockEvent.gameCreatorGuid = gameCreatorGuid;
        clockEvent.teamCreatorGuid = eventCreatorGuid;
        clockEvent.TeamSeasonId = teamSeasonId;
        clockEvent.OnBehalfOfTeamSeasonId = onBehalfOfTeamSeasonId;
        // Zero seconds remaining puts the event at the last moment of the given quarter.
        clockEvent.gameTime = FootballGameTimeService.getElapsedSeconds(quarterNumber, 0L, preferences);
        clockEvent.QuarterNumber = (int)quarterNumber;
        clockEvent.QuarterSecondsRemaining = 0;
        clockEvent.PlayNumberInGame = playNumberInGame;
        // The final quarter is marked EndGame. getPlaysByQuarter lists only that kind of clock
        // event.
        if (isGameEnd) {
            clockEvent.gameClockEventType = ClockEventType.EndGame;
        } else {
            clockEvent.gameClockEventType = ClockEventType.QuarterEnded;
        }
        return clockEvent;
    }

    /**
     * Fixes the {@link com.belsanex.shared.Data.Event#PlayNumberInGame} for an Event based on
     * the associated remaining quarter time.
     *
     * @param db    The database instance on which to act
     * @param event The {@link Event} whose number we need to fix
     * @return an {@link Event}
     * @throws SQLiteException if database error occurs
     */
    public static Event reorderPlaySequenceBasedOnTime( @NonNull SQLiteDatabase db, Event event) {
        if (event == null) {
            throw new IllegalArgumentException("event is required.");
        }

        // A bound stays 0 when no event lies on that side of the given time. findInBetweenNumber
        // treats an upper of 0 as "no later play".
        double upperBoundPlayNumber = 0;
        double lowerBoundPlayNumber = 0;
        Cursor result = null;

        StringBuilder select = new StringBuilder("SELECT ").append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" FROM ")
                .append(DATABASE_TABLE_NAME).append(" WHERE gameCreatorGuid = ? AND ").append("deletedOn")
                .append(" IS NULL AND ").append(SELECT_COLUMN_GAMETIME);

        StringBuilder lowerSql = new StringBuilder(select.toString());
        StringBuilder upperSql = new StringBuilder(select.toString());

        // The lower bound is the highest play number among events at or before this game time. The
        // upper bound is the lowest play number among events after it. If this event is already
        // stored, it counts toward the lower bound.
        lowerSql.append(" <= ").append(event.gameTime).append(" ORDER BY ").append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" DESC LIMIT 1");
        upperSql.append(" > ").append(event.gameTime).append(" ORDER BY ").append(SELECT_COLUMN_PLAYNUMBERINGAME).append(" LIMIT 1");

        String[] lowerArgs = LogUtils.toStringArray(event.gameCreatorGuid.toString());

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,lowerSql.toString(), lowerArgs);
        } else {
            result = db.rawQuery(lowerSql.toString(), lowerArgs);
        }

        try {
            if (result.moveToFirst()) {
                lowerBoundPlayNumber = DB.getDoubleOrDefault(result, 0, 0.0);
            }
        } finally {
            result.close();
        }

        String[] upperArgs = LogUtils.toStringArray(event.gameCreatorGuid.toString());

        if (db instanceof SQLiteDatabase) {
            result = SQLiteInstrumentation.rawQuery(db,upperSql.toString(), upperArgs);
        } else {
            result = db.rawQuery(upperSql.toString(), upperArgs);
        }

        try {
            if (result.moveToFirst()) {
                upperBoundPlayNumber = DB.getDoubleOrDefault(result, 0, 0.0);
            }
        } finally {
            result.close();
        }

        // For example, if events at or before this time reach play 7 and the first later event is
        // play 8, the event is renumbered 7.5.
        double inbetween = findInBetweenNumber(lowerBoundPlayNumber, upperBoundPlayNumber);
        event.PlayNumberInGame = inbetween;

        return event;
    }

    /**
     * Fixes the foreign keys of events whose teamSeasonId, gameId or playerId are missing, and submits the updated
     * events to the API.
     *
     * @param db The db to use
     * @param eventFactory The instance of the appropriate event factory
     * @param syncUtilities The {@link com.belsanex.shared.sync.SyncUtilities} instance to use
     * @return true if any events were updated
     */
    public static boolean updateFkFromApiIds(@NonNull SQLiteDatabase db, @NonNull IEventFactory eventFactory, @NonNull SyncUtilities syncUtilities) {
        List<Event> eventsUpdated = new ArrayList<>();

        Cursor c;
        // A null or -1 id means the server id is not known yet. A player id counts as missing only
        // when a player guid is present to resolve it from.
        String sql = String.format("SELECT %s FROM %s WHERE teamSeasonId IS NULL OR teamSeasonId = -1 OR gameId IS NULL OR gameId = -1 OR ((playerId IS NULL OR playerId = -1) AND (playerCreatorGuid IS NOT NULL))",
                eventFactory.getColumnList(), DATABASE_TABLE_NAME);

        String[] whereArgs = new String[]{};

        if (db instanceof SQLiteDatabase) {
            c = SQLiteInstrumentation.rawQuery(db,sql, whereArgs);
        } else {
            c = db.rawQuery(sql, whereArgs);
        }

        try {
            if (c.moveToFirst()) {
                do {
                    Event update = eventFactory.makeEvent(c);
                    update.fillFromCursor(c, 0);
                    eventsUpdated.add(update);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        boolean eventUpdated = false;
        for (Event event : eventsUpdated) {
            // Only events whose keys actually changed are submitted again.
            boolean updated = event.ensureSportEventFkSet(db);
            if (updated) {
                event.submitToApi(db, syncUtilities);
                eventUpdated = true;
            }
        }

        return eventUpdated;
    }

    /**
     * Builds the shared part of the event as comma-separated JSON members with no enclosing
     * braces. The caller is expected to wrap it and append subclass fields.
     */
    public String GetEventJSONString(@NonNull Gson jsonObj) throws ServiceCallException {
        StringBuilder json = new StringBuilder(512).append("\"DeviceId\": ")
                .append(deviceId == null ? jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, AndroidHelper.getDeviceId()) : jsonObj.toJson(AndroidHelper.getDeviceId()) : jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, deviceId.toString()) : jsonObj.toJson(deviceId.toString()));
        if (DeletedOn != null) {
            String strDateUTC = TimeZoneUtils.getIsoDateFormat().format(DeletedOn);
            strDateUTC = TimeZoneUtils.stripMinutes(strDateUTC);
            json.append(",\"DeletedOn\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, strDateUTC) : jsonObj.toJson(strDateUTC));
        }
        json.append(",\"Sport\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, App.mContext.getSport()) : jsonObj.toJson(App.mContext.getSport()));
        json.append(",\"EventType\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, eventType.getType()) : jsonObj.toJson(eventType.getType()));
        json.append(",\"CreatorGuid\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, CreatorGuid.toString()) : jsonObj.toJson(CreatorGuid.toString()));
        json.append(",\"TeamSeasonId\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, TeamSeasonId) : jsonObj.toJson(TeamSeasonId));
        json.append(",\"PlayNumberInGame\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, PlayNumberInGame) : jsonObj.toJson(PlayNumberInGame));
        json.append(",\"EventNumberInPlay\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, EventNumberInPlay) : jsonObj.toJson(EventNumberInPlay));
        json.append(",\"GameId\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, GameId) : jsonObj.toJson(GameId));
        // The base event always reports IsScoringPlay as false.
        json.append(",\"IsScoringPlay\": ").append(jsonObj instanceof Gson
                ? GsonInstrumentation.toJson(jsonObj, false)
                : jsonObj.toJson(false));
        json.append(",\"Points\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, Points) : jsonObj.toJson(Points));
        // A missing on-behalf team is sent as 0 rather than null.
        json.append(",\"OnBehalfOfTeamSeasonId\": ").append(jsonObj instanceof Gson
                ? GsonInstrumentation.toJson(jsonObj, OnBehalfOfTeamSeasonId == null ? 0L : OnBehalfOfTeamSeasonId)
                : jsonObj.toJson(OnBehalfOfTeamSeasonId == null ? 0L : OnBehalfOfTeamSeasonId));

        // Runs before the quarter fields are written, so a subclass can set or adjust
        // QuarterNumber and QuarterSecondsRemaining first.
        checkQuarterSecondsRemaining();

        json.append(",\"QuarterNumber\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, QuarterNumber) : jsonObj.toJson(QuarterNumber))
                .append(",\"QuarterSecondsRemaining\": ").append(jsonObj instanceof Gson ? GsonInstrumentation.toJson(jsonObj, QuarterSecondsRemaining)
                : jsonObj.toJson(QuarterSecondsRemaining));

        return json.toString();
    }

    public List<Event> basicChecksForOverwrite(IServiceResponse response) {
        if (response == null) {
            Log.e(TAG, "basicChecksForOverwrite() null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        }

        if (!(response instanceof EventsResponse)) {
            Log.e(TAG, new StringBuilder("basicChecksForOverwrite() Unknown response class type: ").append(response.getClass().getName()).toString());
            throw new BusinessRuleViolationException(new StringBuilder("Invalid response class from the server: ").append(response.getClass().getName()).toString());
        }

        List events = ((EventsResponse) response).GameEvents;

        // An overwrite expects exactly one event back. Zero or several events are rejected.
        if (events.size() != 1) {
            throw new BusinessRuleViolationException(new StringBuilder("Invalid response from the server. Events returned from API: ").append(events.size()).toString());
        }

        return events;
    }

    /**
     * Marks this event as deleted.
     */
    public void delete() {
        DeletedOn = new Date();
    }

    public abstract void checkQuarterSecondsRemaining();

    public boolean ensureEventFkSet(SQLiteDatabase db) {
        // get game id
        boolean updated = false;
        // A null or -1 GameId is resolved from the game's creator guid. A known GameId is the
        // reference instead, and the guid is corrected to match it.
        if ((GameId == null || GameId == -1) && gameCreatorGuid != null) {
            // find game based on the creator guid
            Contest g = Contest.getByCreatorGuid(db, gameCreatorGuid);
            if (g != null) {
                GameId = g.gameId;
                updated = true;
            }
        } else if (GameId != null) {
            // lookup game by gameId to ensure that the gameCreatorGuid matches the gameId
            Contest g = Contest.getByGameId(db, GameId);
            if (g != null && !g.CreatorGuid.equals(gameCreatorGuid)) {
                gameCreatorGuid = g.CreatorGuid;
                updated = true;
            }
        }

        // get team season id
        if ((TeamSeasonId == null || TeamSeasonId == -1) && teamCreatorGuid != null) {
            // find team based on the creator guid
            TeamSeason t = TeamSeason.getByCreatorGuid(db, teamCreatorGuid);
            if (t != null) {
                TeamSeasonId = t.teamSeasonId;
                updated = true;
            }
        } else if (TeamSeasonId != null) {
            // lookup team by teamSeasonId to ensure that the teamCreatorGuid matches the teamSeasonId
            TeamSeason t = TeamSeason.getByTeamSeasonId(db, TeamSeasonId);
            if (t != null && !t.CreatorGuid.equals(teamCreatorGuid)) {
                teamCreatorGuid = t.CreatorGuid;
                updated = true;
            }
        }

        // Returns true only when a field was changed, so callers can skip resubmitting unchanged
        // events.
        return updated;
    }

    public abstract boolean ensureSportEventFkSet(SQLiteDatabase db);

    @Override
    public boolean equals(Object o) {
        // Identity is the creator guid alone. A null CreatorGuid here throws.
        return (o instanceof Event) && ((Event) o).CreatorGuid.equals(CreatorGuid);
    }

    @Override
    public int fillFromCursor(Cursor cur, int startingColumn) {
        if (cur == null) {
            throw new IllegalArgumentException("Database cursor can not be null.");
        }

        if (cur.isAfterLast() || cur.isClosed()) {
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        }

        if (startingColumn < 0) {
            throw new IllegalArgumentException("columnIndex must be a positive integer, and no more than 6 less then the maximum number of fields in the row.");
        }

        id = cur.getLong(startingColumn++);
        // skip the eventGuid column
        startingColumn++;
        // The event type string is resolved through the injected factory, so the sport's own event
        // types are recognised.
        eventType = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class).getByStringType(cur.getString(startingColumn++));
        GameId = DB.getLongOrNull(cur, startingColumn++);
        gameCreatorGuid = DB.getGuid(cur, startingColumn++);
        TeamSeasonId = DB.getLongOrNull(cur, startingColumn++);
        teamCreatorGuid = DB.getGuid(cur, startingColumn++);
        OnBehalfOfTeamSeasonId = DB.getLongOrNull(cur, startingColumn++);
        PlayNumberInGame = DB.getDoubleOrNull(cur, startingColumn++);
        EventNumberInPlay = DB.getLongOrNull(cur, startingColumn++);
        Points = DB.getIntegerOrNull(cur, startingColumn++);
        gameTime = DB.getLongOrDefault(cur, startingColumn++, 0L);
        QuarterNumber = DB.getIntegerOrNull(cur, startingColumn++);
        QuarterSecondsRemaining = DB.getIntegerOrNull(cur, startingColumn++);
        deviceId = DB.getGuidOrNull(cur, startingColumn++);
        startingColumn = super.fillFromCursor(cur, startingColumn);

        return fillFromCursorSpecifics(cur, startingColumn);
    }

    public abstract int fillFromCursorEvent(Cursor cur, int startingColumn);

    public abstract int fillFromCursorSpecifics(Cursor cur, int startingColumn);

    /**
     * @param preferences The preferences used for the game
     * @param playerTeam  The team of the player in the description
     * @param awayTeam    The away team in descriptions.
     * @param player      The player of interest
     * @param opponent    The opponent player engaged
     * @param useName     Indicates whether or not to use a name vs. a jersey number
     * @param fullName    Indicates whether to use the players' full name
     * @return a play description.
     */
    public abstract String getPlayDescription(GamePreference preferences, Team playerTeam, Team awayTeam, Player player, Player opponent, boolean useName,
                                              boolean fullName);

    /**
     * Builds "#<jersey> <name> of <team>", where the team is the acronym when it is set and the
     * full team name otherwise. For example, jersey "12", name "Sam Doe" and acronym "ABC" give
     * "#12 Sam Doe of ABC". With no jersey and no name, the result is just "ABC", whatever
     * includePlayerTeamName says.
     */
    public String getPlayDescriptionName(Team playerTeam, @Nullable Player player, boolean useName, boolean includePlayerTeamName) {
        if (playerTeam == null) {
            throw new IllegalArgumentException("team is null");
        }

        // the `displayName` is in the format `#{displayNumber} {displayName} of {TeamName}

        String displayJerseyNumber = "";
        if (player != null && !LogUtils.isEmpty(player.JerseyNumber)) {
            // A jersey entered as "#12" is not prefixed a second time.
            displayJerseyNumber = player.JerseyNumber.trim().startsWith("#") ? player.JerseyNumber.trim() : "#" + player.JerseyNumber.trim();
        }

        String displayName = "";
        if (player != null && !LogUtils.isEmpty(useName ? player.getFullName() : player.LastName)) {
            displayName = useName ? player.getFullName() : player.LastName;
        }

        String displayTeamName = "";

        if (LogUtils.isEmpty(playerTeam.teamAcronym)) {
            displayTeamName = playerTeam.teamName;
        } else {
            displayTeamName = playerTeam.teamAcronym;
        }

        StringBuilder description = new StringBuilder(displayJerseyNumber)
                .append(LogUtils.isEmpty(displayJerseyNumber) ? displayName : " " + displayName);

        String teamSuffix = "";

        if (LogUtils.isEmpty(displayJerseyNumber) && LogUtils.isEmpty(displayName) && !LogUtils.isEmpty(displayTeamName)) {
            teamSuffix = displayTeamName;
        } else if (includePlayerTeamName) {
            teamSuffix = " of " + displayTeamName;
        }

        description.append(teamSuffix);

        return description.toString();
    }

    @Override
    public int hashCode() {
        return CreatorGuid.hashCode();
    }

    /**
     * Insert a new row or update an existing row into the DB from the object data. If a row can't be found based on the creatorGuid of the object data, then a new
     * row is inserted.
     *
     * @param db      The database instance on which to act
     * @param callerFactory The caller factory used to create events
     * @return the row id of the entry
     */
    public Long insertOrUpdateEvent(SQLiteDatabase db, IEventFactory callerFactory) {
        // Foreign keys are resolved before the column values are built, so the stored row gets any
        // ids that were just found.
        ensureSportEventFkSet(db);
        ContentValues cv = new ContentValues();
        this.insertOrUpdate(cv);
        return this.insertOrUpdate(db, callerFactory, cv);
    }

    /**
     * Persists the provided <code>ServiceResponse</code> data to this object's data.
     * Specifically, the DB updated on is retrieved through Roboguice.
     *
     * @param response The data to persist.
     */
    @Override
    public void overwriteFromResponse(IServiceResponse response) {
        if (response == null) {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        }

        if (response instanceof EventsResponse) {
            SQLiteDatabase db = RoboGuice.getInjector(App.mContext).getInstance(SQLiteDatabase.class);
            for (Event e : basicChecksForOverwrite(response)) {
                overwriteFromResponse(db, e);
            }
        } else {
            Log.e(TAG, new StringBuilder("overwriteFromResponse(ServiceResponse) Unknown response class type: ").append(response.getClass().getName()).toString());
        }
    }

    /**
     * Persists the provided <code>Event</code> data to this object's data.
     * This version is useful for testing response handling.
     *
     * @param db    The database instance on which to act
     * @param event The event to persist.
     */
    public abstract void overwriteFromResponse(SQLiteDatabase db, Event event);

    public void overwriteFromResponseBase(SQLiteDatabase db, Event event) {
        super.overwriteFromResponse(event);

        this.eventType = event.eventType;
        this.GameId = event.GameId;

        if (GameId != null && !GameId.equals(event.GameId)) {
            // the GameId, if set, must be used to find the creatorGuid value to set here
            Contest game = Contest.getByGameId(db, GameId);
            gameCreatorGuid = (game == null) ? null : game.CreatorGuid;
        }

        // Game time is recomputed from these two values, so an event without them cannot be
        // stored.
        if (event.QuarterNumber == null || event.QuarterSecondsRemaining == null) {
            throw new BusinessRuleViolationException(new StringBuilder("Missing game time values from EventCreatorGuid: ").append(event.CreatorGuid).toString());
        }

        QuarterNumber = event.QuarterNumber;
        QuarterSecondsRemaining = event.QuarterSecondsRemaining;
        deviceId = event.deviceId;

        Contest contest = Contest.getByGameId(db, event.GameId);
        if (contest == null) {
            throw new AndroidRuntimeException(new StringBuilder("Missing game for GameId: ").append(event.GameId).toString());
        }

        TeamSeason teamSeason;
        // An on-behalf id of -1 stands for the home team of the contest.
        if (event.OnBehalfOfTeamSeasonId == -1L) {
            teamSeason = TeamSeason.getByCreatorGuid(db, contest.homeTeamCreatorGuid);
        } else {
            teamSeason = TeamSeason.getByTeamSeasonId(db, event.OnBehalfOfTeamSeasonId);
        }

        if (teamSeason == null) {
            throw new AndroidRuntimeException(new StringBuilder("Missing team for onBehalfOfTeamSeasonId: ").append(event.OnBehalfOfTeamSeasonId).toString());
        }

        GamePreference pref = GamePreference.getOrCreate(RoboGuice.getInjector(App.mContext).getInstance(IGamePreferenceFactory.class), db, contest.CreatorGuid, teamSeason.CreatorGuid,
                event.GameId, teamSeason.teamSeasonId);
        long gameDuration = pref.periodLength * 60;
        long overTimeDuration = pref.overtimeLength * 60;
        int halves = 2;
        int quarters = 4;

        // periods past regulation are counted with the overtime length
        gameTime = QuarterNumber > (pref.useHalves ? halves : quarters) ?
                ((pref.useHalves ? halves : quarters) * gameDuration + (QuarterNumber - (pref.useHalves ? halves : quarters)) * overTimeDuration)
                        - this.QuarterSecondsRemaining
                : (QuarterNumber * gameDuration) - this.QuarterSecondsRemaining;

        Points = event.Points;
        EventNumberInPlay = event.EventNumberInPlay;
        PlayNumberInGame = event.PlayNumberInGame;
        OnBehalfOfTeamSeasonId = event.OnBehalfOfTeamSeasonId;
        TeamSeasonId = event.TeamSeasonId;
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        IEventFactory callerFactory = RoboGuice.getInjector(App.mContext).getInstance(IEventFactory.class);
        return insertOrUpdateEvent(db, callerFactory);
    }

    /**
     * Puts this event's column/value pairs into the provided <code>ContentValues</code>.
     *
     * @param cv The object containing the column/values pairs that will be inserted/updated.
     */
    @Override
    public void insertOrUpdate(ContentValues cv) {
        super.insertOrUpdate(cv);
        // The eventGuid column is always written as null.
        cv.put("eventGuid", (String) null);
        cv.put("eventType", eventType.getType());
        cv.put("gameId", GameId);
        // The game guid is required to store a row. The team guid is dereferenced below as well,
        // so a null teamCreatorGuid also fails here.
        if (gameCreatorGuid == null) {
            throw new BusinessRuleViolationException("Missing gameCreatorGuid. Possibly due to a bad sync getting the game info. Please resync and try again.");
        }
        cv.put("gameCreatorGuid", gameCreatorGuid.toString());
        cv.put("teamSeasonId", TeamSeasonId);
        cv.put("teamCreatorGuid", teamCreatorGuid.toString());
        cv.put("onBehalfOfTeamSeasonId", OnBehalfOfTeamSeasonId);
        cv.put("playNumberInGame", PlayNumberInGame);
        cv.put("eventNumberInPlay", EventNumberInPlay);
        cv.put("points", Points);
        cv.put("gameTime", gameTime);
        cv.put("quarterNumber", QuarterNumber);
        cv.put("quarterSecondsRemaining", QuarterSecondsRemaining);
        cv.put("deviceId", deviceId != null ? deviceId.toString() : null);
        insertOrUpdateSpecifics(cv);
    }

    /**
     * Performs specifics of an insert/update action on the provided <code>ContentValues</code>.
     *
     * @param cv The object containing the column/values pairs that will be inserted/updated.
     */
    public abstract void insertOrUpdateSpecifics(ContentValues cv);

    /**
     * Insert a new row or update an existing row into the DB from the object data. If a row can't be found based on the creatorGuid of the object data, then a new
     * row is inserted.
     *
     * @param db           The database instance on which to act
     * @param callerFactory The event factory.
     * @param cv           The modified entity ready for DB insertion.
     * @return the id of the inserted/updated row
     * @throws SQLiteException if Database error occurs
     */
    public Long insertOrUpdate(SQLiteDatabase db, IEventFactory callerFactory, ContentValues cv)
            throws SQLiteException {
        // An existing row is found by id first and then by creator guid. An update keeps that
        // row's id, so this object ends up pointing at the stored row.
        Event e = lookupExisting(db, callerFactory);
        if (e == null) {
            if (db instanceof SQLiteDatabase) {
                id = SQLiteInstrumentation.insertOrThrow(db,DATABASE_TABLE_NAME, null, cv);
            } else {
                id = db.insertOrThrow(DATABASE_TABLE_NAME, null, cv);
            }
        } else {
            id = e.id;
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update(db,DATABASE_TABLE_NAME, cv, "_id = ?", LogUtils.toStringArray(id));
            }  else {
                db.update(DATABASE_TABLE_NAME, cv, "_id = ?", LogUtils.toStringArray(id));
            }
        }

        return id;
    }

    /**
     * Performs query and retrieves existing row corresponding to this data object.
     *
     * @param db      The database instance on which to act
     * @param caller  The event factory used to create events
     * @return an existing row corresponding to this data object or <c>null</c> if none found.
     * @throws SQLiteException when an DB error occurs
     */
    @Nullable private Event lookupExisting(@NonNull  SQLiteDatabase db, @NonNull  IEventFactory caller) {
        Event e = getById(db, caller, this.id);
        return e == null ? getByCreatorGuid(db, caller, this.CreatorGuid) : e;
    }
}
