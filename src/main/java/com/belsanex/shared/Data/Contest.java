/*
 * Maps one row of the local "games" table to a Contest and back, and merges server replies into
 * it. Queries build SQL from SELECT_COLUMN_LIST and pass each cursor row to fillFromCursor.
 * fillFromCursor reads the game columns in that list's order and leaves the rest to the
 * superclass. insertOrUpdate looks for an existing row by CreatorGuid and then by gameId, and
 * updates it or inserts a new one. The team this game is posted as is chosen from the stored
 * onBehalfOfTeamSeasonId, or else from which team season is marked as the user's own.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;
import app.network.RestMethods;

import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Instrumented
public class Contest extends SynchronizedObject<Long> {
    public static final String TAG =  "ds.sh.Contest";

    public static final String DATABASE_TABLE_NAME = "games";

    /**
     * The order here must match the read order in fillFromCursor: the first 16 columns are game
     * fields, and the last seven belong to the superclass.
     */
    public static final String SELECT_COLUMN_LIST = "_id, gameId, homeTeamSeasonId, homeTeamCreatorGuid, " +
            "awayTeamSeasonId, awayTeamCreatorGuid, gameType, startDateTime, timeZone, currentQuarter, " +
            "quarterSecondsLeft, status, statusText, onBehalfOfTeamSeasonId, homeScore, awayScore, " +
            "creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, deletedOn";
    
    //region Public Members

    public Long gameId;
    /**
     * Local row key (_id). It is set by fillFromCursor or insertOrUpdate and differs from gameId,
     * the online ID.
     */
    public Long id;
    public Long homeTeamSeasonId;
    public Guid homeTeamCreatorGuid;
    public Long awayTeamSeasonId;
    public Guid awayTeamCreatorGuid;
    public Date startDateTime;
    public String timeZone;
    public Integer currentQuarter;
    public Integer quarterSecondsLeft;
    public Long onBehalfOfTeamSeasonId; // Home or away team season id of the team this game is being posted as
    public String gameType;
    public String status;
    @Deprecated
    public String statusText;
    /**
     * Both scores start at -1 and are written to the table as they are.
     */
    public int homeScore = -1;
    public int awayScore = -1;


    //endregion

    //region Constructors

    // Default constructor
    public Contest() {
        super();
    }

    public Contest(Guid creatorGuid) {
        super(creatorGuid);
    }

    //endregion

    //region Public Properties

    public TeamSeason getAwayTeam(SQLiteDatabase db) {
        // Returns null when no away team season is stored; the error is logged only when
        // Flags.quiet is off.
        TeamSeason t = TeamSeason.get(db, this.awayTeamSeasonId);
        if(t == null) {
            String message = "Missing awayTeamSeasonId for teams.gameid: " + this.gameId;
            if (!Flags.quiet) Log.e(TAG, message);
        }

        return t;
    }

    public TeamSeason getHomeTeam(SQLiteDatabase db) {
        TeamSeason t = TeamSeason.get(db, this.homeTeamSeasonId);
        if (t == null) {
            String message = "Missing homeTeamSeasonId for teams.gameid: " + this.gameId;
            if (!Flags.quiet) Log.e(TAG, message);
        }

        return t;
    }

    /**
     * Copies server fields into this game, using t1 and t2 (home and away team seasons, may be
     * null) to fill gaps. A null onBehalfOfTeamSeasonId in the response never clears a value this
     * game already holds.
     */
    public void overwriteFromResponse(SQLiteDatabase db, Contest game, TeamSeason t1, TeamSeason t2) {
        super.overwriteFromResponse(game);

        this.gameId = game.gameId;

        this.homeTeamSeasonId = game.homeTeamSeasonId;
        this.homeTeamCreatorGuid = game.homeTeamCreatorGuid;

        // The home guid was already copied above. A missing guid is filled from t1, and with no t1
        // the response's value, even if null, is kept and a warning is logged.
        if(game.homeTeamCreatorGuid == null && t1 != null) {
            this.homeTeamCreatorGuid = t1.CreatorGuid;
        }
        else if(t1 == null) {
            String message = String.format("gameCreatorGuid %s does not have a valid homeTeamCreatorGuid to set.", game.CreatorGuid);
            if (!Flags.quiet) Log.w(TAG, message);
        }
        else {
            this.homeTeamCreatorGuid = game.homeTeamCreatorGuid;
        }

        this.awayTeamSeasonId = game.awayTeamSeasonId;

        // The away guid is not copied beforehand, so when t2 is null this game keeps its previous
        // awayTeamCreatorGuid.
        if(game.awayTeamCreatorGuid == null && t2 != null) {
            this.awayTeamCreatorGuid = t2.CreatorGuid;
        }
        else if(t2 == null) {
            String message = String.format("gameCreatorGuid %s does not have a valid awayTeamCreatorGuid to set.", game.CreatorGuid);
            if (!Flags.quiet) Log.w(TAG, message);
        }
        else {
            this.awayTeamCreatorGuid = game.awayTeamCreatorGuid;
        }

        this.gameType = game.gameType;

        this.currentQuarter = game.currentQuarter;
        this.quarterSecondsLeft = game.quarterSecondsLeft;
        this.status = game.status;
        this.statusText = game.statusText;
        // The poster is chosen as: home if it is the user's team, else away if it is, else home.
        // With no team season found at all, it throws. Example: the home team has isMyTeam 0 and
        // the away team has 1, so the away teamSeasonId is used.
        if (game.onBehalfOfTeamSeasonId == null) {
            if(this.onBehalfOfTeamSeasonId == null) {
                if (t1 == null) {
                    t1 = TeamSeason.getByCreatorGuid(db, game.homeTeamCreatorGuid);
                }
                // Integer.valueOf(1).equals(...) treats a null isMyTeam as not mine instead of
                // failing to unbox.
                if (t1 != null && Integer.valueOf(1).equals(t1.team.isMyTeam)) {
                    this.onBehalfOfTeamSeasonId = t1.teamSeasonId;
                } else {
                    if (t2 == null) {
                        t2 = TeamSeason.getByCreatorGuid(db, game.awayTeamCreatorGuid);
                    }
                    if (t2 != null && Integer.valueOf(1).equals(t2.team.isMyTeam)) {
                        this.onBehalfOfTeamSeasonId = t2.teamSeasonId;
                    } else if (t1 != null) {
                        this.onBehalfOfTeamSeasonId = t1.teamSeasonId;
                    } else {
                        throw new IllegalArgumentException("Can not load home team for team " + this.homeTeamSeasonId);
                    }
                }
            }
        }
        else {
            this.onBehalfOfTeamSeasonId = game.onBehalfOfTeamSeasonId;
        }

        this.startDateTime = game.startDateTime;
        this.timeZone = game.timeZone;
    }

    /**
     * With no positive stored ID, the guid comes from the passed team seasons, preferring
     * whichever has isMyTeam == 1 and defaulting to home. Otherwise the stored ID picks between
     * the two guids held on this game.
     */
    public Guid getOnBehalfOfTeamCreatorGuid(TeamSeason homeTeamSeason, TeamSeason awayTeamSeason) {
        Guid onBehalfOfTeamCreatorGuid = null;
        if(this.onBehalfOfTeamSeasonId == null || this.onBehalfOfTeamSeasonId < 0) {
            if (homeTeamSeason.team.isMyTeam == 1) {
                onBehalfOfTeamCreatorGuid = homeTeamSeason.CreatorGuid;
            }
            else if (awayTeamSeason.team.isMyTeam == 1) {
                onBehalfOfTeamCreatorGuid = awayTeamSeason.CreatorGuid;
            }
            else {
                onBehalfOfTeamCreatorGuid = homeTeamSeason.CreatorGuid;
            }
        }
        else {
            // Any ID that is not the home one yields the away guid. Example: home 42, stored 42
            // gives home; stored 77 gives away, even if away is not 77.
            if (this.onBehalfOfTeamSeasonId.equals(homeTeamSeasonId)) {
                onBehalfOfTeamCreatorGuid = homeTeamCreatorGuid;
            }
            else {
                onBehalfOfTeamCreatorGuid = awayTeamCreatorGuid;
            }
        }

        return onBehalfOfTeamCreatorGuid;
    }

    /**
     * A guid that matches neither team also returns the home guid.
     */
    public Guid getOtherTeam(@NonNull Guid teamCreatorGuid) {
        if (this.homeTeamCreatorGuid.equals(teamCreatorGuid)) {
            return this.awayTeamCreatorGuid;
        }
        else {
            return this.homeTeamCreatorGuid;
        }
    }

    /**
     * Uses the same rule as getOnBehalfOfTeamCreatorGuid, but returns a team season ID.
     */
    public Long getOnBehalfOfTeamSeasonId(TeamSeason homeTeamSeason, TeamSeason awayTeamSeason) {
        if(this.onBehalfOfTeamSeasonId == null || this.onBehalfOfTeamSeasonId < 0) {
            if (homeTeamSeason.team.isMyTeam == 1) {
                return homeTeamSeason.teamSeasonId;
            }
            else if(awayTeamSeason.team.isMyTeam == 1) {
                return awayTeamSeason.teamSeasonId;
            }
            else {
                // This fallback returns this game's homeTeamSeasonId, not the ID held by the
                // passed homeTeamSeason.
                return this.homeTeamSeasonId;
            }
        }
        else {
            return this.onBehalfOfTeamSeasonId;
        }
    }

    //endregion

    //region Overrides

    @Override
    public void overwriteFromResponse(IServiceResponse response) {
        // Only CreateGameResponse is applied. Other types are only logged, and a null response is
        // both logged and thrown as an error.
        if(response != null) {
            if (response instanceof CreateGameResponse) {
                // This calls the single-argument overload inherited from the superclass, not the
                // four-argument merge, so gameId is copied explicitly afterwards.
                this.overwriteFromResponse(((CreateGameResponse) response).Game);
                this.gameId = ((CreateGameResponse) response).Game.gameId;
            } else {
                String message = "overwriteFromResponse(ServiceResponse) Unknown response class type: " + response.getClass().getName();
                if (!Flags.quiet) Log.e(TAG, message);
            }
        }
        else {
            if (!Flags.quiet) Log.e(TAG, "overwriteFromResponse(ServiceResponse) null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Game (Contest): { _id: %d, gameId: %d, CreatorGuid: %s} ", this.id, this.gameId, this.CreatorGuid);
    }

    @Override
    public int fillFromCursor(Cursor cursor, int startingIndex) {
        // The cursor must already sit on a row, because this method never moves it.
        if(cursor == null) {
            throw new IllegalArgumentException("Database cursor can not be null.");
        }
        else if(cursor.isAfterLast() || cursor.isClosed()) {
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        }
        else if(startingIndex < 0) {
            throw new IllegalArgumentException("columnIndex must be a positive integer, and no more than 6 less then the maximum number of fields in the row.");
        }

        // Columns are read by position from startingIndex, so the select order matters more than
        // the column names.
        int i = startingIndex;

        this.id = cursor.getLong(i++);
        this.gameId = DB.getLongOrNull(cursor, i++);
        this.homeTeamSeasonId = DB.getLongOrNull(cursor, i++);
        this.homeTeamCreatorGuid = Guid.fromString(cursor.getString(i++));
        this.awayTeamSeasonId = DB.getLongOrNull(cursor, i++);
        this.awayTeamCreatorGuid = Guid.fromString(cursor.getString(i++));
        this.gameType = DB.getStringOrNull(cursor, i++);
        this.startDateTime = DB.getDate(cursor, i++);
        this.timeZone = DB.getStringOrNull(cursor, i++);
        this.currentQuarter = DB.getIntegerOrNull(cursor, i++);
        this.quarterSecondsLeft = DB.getIntegerOrNull(cursor, i++);
        this.status = DB.getStringOrNull(cursor, i++);
        this.statusText = DB.getStringOrNull(cursor, i++);
        this.onBehalfOfTeamSeasonId = DB.getLongOrNull(cursor, i++);
        this.homeScore = DB.getInteger(cursor, i++);
        this.awayScore = DB.getInteger(cursor, i++);

        // Each of the 16 reads above advances i. Starting at 0, the superclass continues at index
        // 16 (creatorGuid) and returns its own final index.
        return super.fillFromCursor(cursor, i);
    }

    @Override
    public Long insertOrUpdate(SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        // The superclass adds its shared columns to the same ContentValues before the game columns
        // are added.
        super.insertOrUpdate(values);

        values.put("gameId", this.gameId);
        values.put("homeTeamSeasonId", this.homeTeamSeasonId);

        values.put("homeTeamCreatorGuid", this.homeTeamCreatorGuid == null ? null : this.homeTeamCreatorGuid.toString());

        values.put("awayTeamSeasonId", this.awayTeamSeasonId);

        values.put("awayTeamCreatorGuid", this.awayTeamCreatorGuid == null ? null : this.awayTeamCreatorGuid.toString());

        values.put("gameType", this.gameType);

        // Only a deleted game may lack a start time. A non-deleted game without one raises
        // BusinessRuleViolationException before anything is written. Dates are stored as epoch
        // milliseconds.
        if(this.startDateTime == null) {
            if (this.DeletedOn == null)
                throw new BusinessRuleViolationException("Missing startDateTime for active game: " + this);

            // If game is deleted, fill in a non-null value.
            values.put("startDateTime", (new Date()).getTime());
        }
        else {
            values.put("startDateTime", this.startDateTime.getTime());
        }
        values.put("timeZone", this.timeZone);

        values.put("currentQuarter", this.currentQuarter);
        values.put("quarterSecondsLeft", this.quarterSecondsLeft);
        values.put("status", this.status);
        values.put("statusText", this.statusText);
        values.put("onBehalfOfTeamSeasonId", this.onBehalfOfTeamSeasonId == null ? null : this.onBehalfOfTeamSeasonId.toString());
        values.put("homeScore", this.homeScore);
        values.put("awayScore", this.awayScore);

        // Matching on CreatorGuid first finds games created on this device; gameId matches games
        // known only by their server ID.
        Contest g = Contest.getByCreatorGuid(db, this.CreatorGuid);

        // If game was not found by CreatorGuid, check by gameId (online ID)
        if(g == null) {
            g = Contest.getByGameId(db, this.gameId);
        }

        if (g == null) {
            // insertOrThrow raises an error on failure instead of returning -1, so id is a real
            // row key.
            this.id = SQLiteInstrumentation.insertOrThrow(db, DATABASE_TABLE_NAME, null, values);
        }
        else {
            // The existing local key is reused, so a server copy matched by gameId overwrites that
            // row instead of adding a duplicate.
            this.id = g.id;

            String[] whereArgs = LogUtils.toStringArray(this.id);
            SQLiteInstrumentation.update(db, DATABASE_TABLE_NAME, values, "_id = ?", whereArgs);
        }

        return this.id;
    }

    //endregion

    //region BEGIN static Equals

    public static Contest getByGameId(SQLiteDatabase db, Long gameId) {
        Contest g = null;

        // A null, zero or negative gameId returns null without querying, so unsent games (no
        // gameId yet) never match here.
        if (gameId == null || gameId <= 0)
            return null;

        String whereCause = "gameId = ?";
        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, whereCause);
        String[] selectionArgs = LogUtils.toStringArray(gameId);

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

        try {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                g = new Contest();
                g.fillFromCursor(cursor, 0);
            }
        }
        finally {
            cursor.close();
        }

        return g;
    }

    //endregion

    //region BEGIN static Queries

    public static Contest getById(SQLiteDatabase db, Long id) {
        Contest item = null;

        // Non-positive IDs skip the query and return null.
        if (id != null && id > 0) {
            String[] selectionArgs = LogUtils.toStringArray(id);

            Cursor cursor = SQLiteInstrumentation.rawQuery(db, "SELECT " + SELECT_COLUMN_LIST + " FROM " + Contest.DATABASE_TABLE_NAME + " WHERE _id = ?", selectionArgs);

            if (cursor.moveToFirst()) {
                item = new Contest();
                item.fillFromCursor(cursor, 0);
            }

            cursor.close();
        }

        return item;
    }

    public static Contest getByCreatorGuid(@NonNull SQLiteDatabase db, @NonNull Guid creatorGuid) {
        // The inherited helper returns a cursor, which may be null; in that case this returns
        // null.
        Cursor cursor = getByCreatorGuid(db, DATABASE_TABLE_NAME, SELECT_COLUMN_LIST, creatorGuid);

        Contest item = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new Contest();
                item.fillFromCursor(cursor, 0);
            }

            cursor.close();
        }

        return item;
    }

    public static List<Contest> getByTeamSeasonCreatorGuid(SQLiteDatabase db, Guid teamSeasonCreatorGuid) {
        if(teamSeasonCreatorGuid == null) {
            throw new IllegalArgumentException("teamSeasonCreatorGuid can not be null.");
        }

        List<Contest> games = new ArrayList<Contest>();

        String sql = "SELECT " + SELECT_COLUMN_LIST + " FROM " + DATABASE_TABLE_NAME + " WHERE deletedOn IS NULL AND (homeTeamCreatorGuid = ? OR awayTeamCreatorGuid = ?)";
        // The same guid is bound twice, once for each placeholder, so it matches either the home
        // or the away team. Deleted games are left out.
        String[] selectionArgs = LogUtils.toStringArray(new String[]{ teamSeasonCreatorGuid.toString(), teamSeasonCreatorGuid.toString() });

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                Contest g = new Contest();
                g.fillFromCursor(cursor, 0);

                games.add(g);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return games;
    }

    /**
     * @param db SQLite database object.
     * @param includeDeleted whether deleted games are included.
     * @return all games, deleted ones only when includeDeleted is set
     */
    public static List<Contest> getAll(SQLiteDatabase db, boolean includeDeleted) {
        List<Contest> options = new ArrayList<>();

        // Leaving out the WHERE clause when includeDeleted is true returns every row.
        String sql = "SELECT " + SELECT_COLUMN_LIST + " FROM " + DATABASE_TABLE_NAME + (includeDeleted ? "" : " WHERE deletedOn IS NULL");

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, new String[0]);

        if (cursor.moveToFirst()) {
            do {
                Contest gs = new Contest();

                gs.fillFromCursor(cursor, 0);

                options.add(gs);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return options;
    }

    /**
     * @param db SQLite database object.
     * @return games that have been submitted, posted or errored
     */
    public static List<Contest> getNewOrModified(SQLiteDatabase db) {
        String sql = "SELECT " + SELECT_COLUMN_LIST + " FROM " + DATABASE_TABLE_NAME + " WHERE submittedOn IS NOT NULL " +
                        "OR postedOn IS NOT NULL " +
                        "OR erroredOn IS NOT NULL";

        // Selects any game with a submitted, posted or errored time set. A null cursor gives an
        // empty list.
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, (String[]) null);

        if (cursor == null) {
            return new ArrayList<Contest>(0);
        }

        cursor.moveToFirst();
        int recCount = cursor.getCount();
        List<Contest> list = new ArrayList<Contest>(recCount);

        // The loop runs once per row in getCount, so moveToNext's return value is not needed. With
        // zero rows nothing is read.
        for (int i = 0; i < recCount; i += 1) {
            Contest o = new Contest();
            o.fillFromCursor(cursor, 0);

            list.add(o);

            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    public static int maxGameTime(@NonNull SQLiteDatabase db, @NonNull Guid gameCreatorId) {
        // Reads the highest gameTime among this game's non-deleted rows in the events table.
        String sql = String.format(Locale.US, "SELECT gameTime FROM %s WHERE gameCreatorGuid = ? AND %s IS NULL ORDER BY gameTime DESC LIMIT 1", "events", "deletedOn");

        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, LogUtils.toStringArray(gameCreatorId));

        try {
            int time = 0;
            if (cursor.moveToFirst()) {
                // Negative times are clamped, for example -5 becomes 0. With no rows the result is
                // also 0.
                time = Math.max(cursor.getInt(0), 0); // Ensure the time isn't negative
            }
            return time;
        }
        finally {
            cursor.close();
        }
    }

    //endregion

    //region BEGIN Commands

    public final class SendContestCommand implements Command {
        @Override
        public IServiceResponse execute(Object game) throws ServiceCallException {
            // The argument is cast to Contest, so any other type raises ClassCastException. The
            // device ID is sent with the game.
            return RestMethods.createGame(AndroidHelper.getDeviceId(), (Contest) game);
        }
    }

    public static void delete(@NonNull SQLiteDatabase db, @NonNull SyncUtilities synchronizer, @NonNull Contest game) {
        if (game == null)
            throw new IllegalArgumentException("Missing game.");

        // The row is not removed here. DeletedOn is stamped with the current time and the game
        // goes through the inherited submitToApi, so insertOrUpdate will accept a missing start
        // time.
        game.DeletedOn = new Date();

        game.submitToApi(db, synchronizer);
    }

    //endregion END Commands
}
