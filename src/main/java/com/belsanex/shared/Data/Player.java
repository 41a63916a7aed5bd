package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helper.AndroidHelper;
import app.helper.LogUtils;
import app.network.RestMethods;

import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the data for a player that is on a particular {@link TeamSeason}.
 */
@Instrumented
public class Player
        extends SynchronizedObject<Long> {

    // Public Constants
    public static final String DATABASE_TABLE_NAME = "players";

    // Static Constants
    public static final String TAG = "ds.Data.Player";

    /**
     * The column order here must match fillFromCursor: the eight Player columns first, then the
     * SynchronizedObject columns read by the base class.
     */
    public static final String SELECT_COLUMN_LIST =
            "_id, playerId, teamSeasonId, teamCreatorGuid, firstName, lastName, " +
            "jerseyNumber, alternateJerseyNumber, creatorGuid, updatedOn, createdOn, " +
            "submittedOn, postedOn, erroredOn, deletedOn";

    // Public Properties

    /**
     * The web-service unique identifier for this player. This field is NULL until the
     * player has been synchronized with the web services.
     */
    public Long PlayerId;

    /**
     * Identifies the TeamSeason record this player plays for.
     */
    public Long TeamSeasonId;

    /**
     * The {@link SynchronizedObject#CreatorGuid CreatorGuid} for the
     * {@link TeamSeason} that this plays for.
     */
    public Guid TeamCreatorGuid;

    /**
     * This player's first name.
     */
    public String FirstName;

    /**
     * This player's last name.
     */
    public String LastName;

    /**
     * The jersey number that this player will wear while playing for their {@link #TeamSeasonId team}.
     * In Java code, jersey numbers are expressed as a string.
     */
    public String JerseyNumber = "";

    /**
     * An alternate jersey number for this player, in addition to their {@code JerseyNumber}.
     */
    public String AlternateJerseyNumber = "";

    /**
     * The database unique identifier for this {@link SynchronizedObject}.
     *
     * @note This value is NULL when a Player record is first created and remains NULL until after
     *       the record is first saved to the database.
     */
    public Long id;

    // Constructors

    /**
     * Creates a player that belongs to the given team season.
     *
     * @param teamSeasonId
     *     The identifier of the {@link TeamSeason} that this player will belong to.
     *
     * @param teamCreatorGuid
     *     The {@link SynchronizedObject#CreatorGuid CreatorGuid} value of that {@link TeamSeason}.
     */
    public Player(Long teamSeasonId, Guid teamCreatorGuid) {
        // TeamCreatorGuid may be null here; insertOrUpdate then looks it up from the TeamSeason
        // with this TeamSeasonId.
        super();
        TeamSeasonId = teamSeasonId;
        TeamCreatorGuid = teamCreatorGuid;
    }

    /**
     * This constructor is provided for the the {@link #get get(SQLDatabase, PlayerId)} method to
     * facilitate construction and hydration of class in a single call.
     */
    public Player() {
    }

    /**
     * Retrieves a Player record by its {@link #PlayerId} if that identifier is greater
     * than zero.
     *
     * @param databaseHandle
     *     A valid SQLiteDatabase handle.
     *
     * @param playerId
     *     The web-service identifier of the player; values of zero or less return NULL.
     *
     * @note This one matches a Player on its PlayerId. Meaning,
     *       if a player has not been sync'd yet, this method will not find it.
     *
     * @return A hydrated {@link Player} instance for the first matching record, else NULL.
     */
    public static Player get(@NonNull SQLiteDatabase databaseHandle, @NonNull Long playerId) {
        // Unsynchronized players have no PlayerId, so a non-positive id cannot match any row and
        // the query is skipped.
        if (playerId <=0) {
            return null;
        }

        Cursor cursor = databaseHandle.rawQuery(
                "SELECT " + SELECT_COLUMN_LIST + " " +
                "FROM " + DATABASE_TABLE_NAME + " " +
                "WHERE playerId = ?",
                LogUtils.toStringArray(playerId));
        Player player = null;

        if (cursor != null) {
            try {
                // Only the first row is used; if several rows share this playerId, the rest are
                // ignored.
                if (cursor.moveToFirst()) {
                    player = new Player();
                    player.fillFromCursor(cursor, 0);
                }
            }
            finally {
                // The finally block closes the cursor even when fillFromCursor throws on a bad
                // row.
                cursor.close();
            }
        }

        return player;
    }

    /**
     * Retrieves a Player record by its {@link SynchronizedObject#CreatorGuid CreatorGuid}.
     *
     * @param databaseHandle
     *     A valid SQLiteDatabase handle.
     *
     * @param playerCreatorGuid
     *     The PlayerCreatorGuid to search for.
     *
     * @return The first matching Player, otherwise null if no result was found.
     */
    public static Player getByCreatorGuid(SQLiteDatabase databaseHandle, Guid playerCreatorGuid) {
        // A null guid returns null before any query, so callers need not check it first.
        if (playerCreatorGuid == null) {
            return null;
        }

        Cursor cursor = SynchronizedObject.getByCreatorGuid(
            databaseHandle, DATABASE_TABLE_NAME, SELECT_COLUMN_LIST, playerCreatorGuid);
        Player player = null;

        if (cursor != null) {
            // Unlike get, this close is not in a finally block, so an exception from
            // fillFromCursor leaves the cursor open.
            if (cursor.moveToFirst()) {
                player = new Player();
                player.fillFromCursor(cursor, 0);
            }

            cursor.close();
        }

        return player;
    }

    /**
     * Retrieves a Player record by its {@link SynchronizedObject#CreatorGuid CreatorGuid}
     * and {@link #TeamCreatorGuid}.
     *
     * @param databaseHandle
     *     A valid SQLiteDatabase handle.
     *
     * @param playerCreatorGuid
     *     The PlayerCreatorGuid to search for.
     *
     * @param teamCreatorGuid
     *     The {@link SynchronizedObject#CreatorGuid CreatorGuid} of the {@link TeamSeason} a Player must
     *     belong to, if they are to be matched by this search.
     *
     * @return The first matching Player, otherwise null if no result was found.
     */
    public static Player getByCreatorGuid(
            SQLiteDatabase databaseHandle,
            Guid playerCreatorGuid,
            Guid teamCreatorGuid)
    {
        // Both guids are required; with either one null, no row can match.
        if (playerCreatorGuid == null || teamCreatorGuid == null) {
            return null;
        }

        String query = DB.buildSimpleSql(
            Player.SELECT_COLUMN_LIST,
            DATABASE_TABLE_NAME,
            "creatorGuid = ? AND teamCreatorGuid = ?");

        Cursor cursor = databaseHandle.rawQuery(query,
                LogUtils.toStringArray(new Guid[]{playerCreatorGuid, teamCreatorGuid}));
        Player player = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                player = new Player();
                player.fillFromCursor(cursor, 0);
            }

            cursor.close();
        }

        return player;
    }

    public static Player getById(SQLiteDatabase databaseHandle, Long id)
    {
        // A null or non-positive _id means the record was never saved, which lets insertOrUpdate
        // fall through to the guid lookup.
        if (id == null || id <= 0) {
            return null;
        }

        Cursor cursor = databaseHandle.rawQuery(
            "SELECT " + SELECT_COLUMN_LIST + " " +
            "FROM " + DATABASE_TABLE_NAME + " " +
            "WHERE _id = ?",
            LogUtils.toStringArray(id));

        Player player = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                player = new Player();
                player.fillFromCursor(cursor, 0);
            }
        }

        // This close is outside the null check, so a null cursor throws NullPointerException here.
        cursor.close();
        return player;
    }

    /**
     * This static method returns the {@link SynchronizedObject#CreatorGuid creatorGuid} of a
     * {@link Player} record matching the specified {@code playerId} value.
     *
     * @note This one does not return the Player, only its unique identifier.
     *       @see getByCreatorGuid.
     *
     * @param db
     *     A valid SQLiteDatabase handle.
     *
     * @param playerId
     *     The {@link #PlayerId} to search for.
     *
     * @return The {@link SynchronizedObject#CreatorGuid creatorGuid} of the first record having
     *     the specified {@code playerId}, otherwise NULL.
     */
    @Nullable
    public static Guid getCreatorGuid(@NonNull SQLiteDatabase db, @NonNull Long playerId) {
        // No guard on playerId here, so a value of zero or less still runs the query.
        Cursor cursor = db.rawQuery("SELECT creatorGuid FROM " +
            Player.DATABASE_TABLE_NAME + " WHERE playerId = ?", LogUtils.toStringArray(playerId));
        Guid guid = null;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    guid = DB.getGuidOrNull(cursor, 0);
                }
            }
            finally {
                cursor.close();
            }
        }

        return guid;
    }

    /**
     * Returns the {@link Player#PlayerId PlayerId} of the {@link Player} having the
     * {@code playerGuid} {@link SynchronizedObject#CreatorGuid CreatorGuid} value.
     *
     * @param db The {@link SQLiteDatabase database} to query for the value.
     * @param playerGuid The {@link Guid} to retrieve the {@link Player#PlayerId identifier} for.
     *
     * @return {@link Player#PlayerId Identifier} assigned to the {@link Player}
     *     having the {@code playerGuid} value,
     *     else {@code null} if none was assigned to the {@link Player}.
     */
    @Nullable
    public static Long getPlayerIdByCreatorGuid(@NonNull SQLiteDatabase db, @NonNull Guid playerGuid) {
        Cursor cursor = SynchronizedObject.getByCreatorGuid(
            db, DATABASE_TABLE_NAME, "playerId", playerGuid);
        Long id = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The playerId column is NULL until the player is synchronized, so a found row
                    // can still give null.
                    id = DB.getLongOrNull(cursor, 0);
                }
            }
            finally {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * This returns rows with any sync state set: submitted, posted or errored. Rows with none of
     * these are left out.
     */
    public static List<Player> getNewOrModified(SQLiteDatabase databaseHandle) {
        String query =
            "SELECT " + SELECT_COLUMN_LIST + " " +
            "FROM players " +
            "WHERE submittedOn IS NOT NULL OR postedOn IS NOT NULL " +
                "OR erroredOn IS NOT NULL";

        Cursor cursor = databaseHandle.rawQuery(query, null);
        if (cursor == null) {
            return new ArrayList<Player>(0);
        }

        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        List<Player> playerList = new ArrayList<Player>(cursor.getCount());

        Player newObject;
        while (cursor.isAfterLast() == false) {
            newObject = new Player();
            newObject.fillFromCursor(cursor, 0);
            playerList.add(newObject);
            cursor.moveToNext();
        }

        cursor.close();

        return playerList;
    }

    /**
     * Gets a {@link Cursor} that can be used to iterate through a list of players.
     *
     * The cursor will be positioned before the first row and it is the responsibility of the calling
     * class to call {@link Cursor#close()} on the cursor when done with it.
     *
     * @param db
     *     The {@link SQLiteDatabase} instance to retrieve the {@link Cursor} from.
     * @param teamCreatorGuid
     *     The {@link SynchronizedObject#CreatorGuid CreatorGuid} value of a team to return players for.
     *
     * @return A positioned at the before first row {@link Cursor} that has: [_id, creatorGuid,
     * jersey, firstName, lastName, playerId] order of columns.
     */
    @NonNull
    public static Cursor getTeamPlayerListCursor(
        @NonNull SQLiteDatabase db, @NonNull Guid teamCreatorGuid)
    {
        // IFNULL turns NULL name and jersey values into empty strings, so callers reading this
        // cursor get no nulls in those columns. Deleted players are left out.
        String sql =
            "SELECT DISTINCT _id, creatorGuid, IFNULL(jerseyNumber, '') AS jersey, IFNULL(firstName, '') AS firstName, " +
                        "IFNULL(lastName, '') AS lastName, playerId " +
            "FROM " + DATABASE_TABLE_NAME + " " +
            "WHERE teamCreatorGuid = ? AND deletedOn IS NULL " +
            "ORDER BY firstName, lastName";

        return db.rawQuery(sql, LogUtils.toStringArray(teamCreatorGuid));
    }

    @Override
    public int fillFromCursor(Cursor input, int position) {
        if (input == null) {
            throw new IllegalArgumentException("Database cursor can not be null.");
        }

        // The cursor must already be positioned on a row; this method never moves it.
        if (input.isAfterLast() || input.isClosed()) {
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        }

        if (position < 0) {
            throw new IllegalArgumentException(
                    "columnIndex must be a positive integer, and no more than 6 "
                            + "less then the maximum number of fields in the row.");
        }

        // Each read moves position forward, so the column order must match SELECT_COLUMN_LIST. The
        // returned index is the next unread column.
        this.id = input.getLong(position++);
        this.PlayerId = DB.getLongOrNull(input, position++);
        this.TeamSeasonId = DB.getLongOrNull(input, position++);
        // teamCreatorGuid is read with getString, so a NULL column goes straight to
        // Guid.fromString.
        this.TeamCreatorGuid = Guid.fromString(input.getString(position++));
        this.FirstName = input.getString(position++);
        this.LastName = input.getString(position++);
        this.JerseyNumber = input.getString(position++);
        this.AlternateJerseyNumber = DB.getStringOrNull(input, position++);

        return super.fillFromCursor(input, position);
    }

    /**
     * Copies the player returned in a {@link CreatePlayerResponse} into this instance.
     */
    @Override
    public void overwriteFromResponse(IServiceResponse error) {
        if (error == null) {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        } else if (error instanceof CreatePlayerResponse) {
            CreatePlayerResponse originalP = (CreatePlayerResponse)error;
            overwriteFromResponse(originalP.Player, null);
        } else {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) Unknown response class type: " +
                error.getClass().getName());
        }
    }

    /**
     * This method ensures that the existing object properties AND the {@link #TeamCreatorGuid}
     * property are synchronized from the given player.
     */
    public void overwriteFromResponse(Player player, TeamSeason owningTeam) {
        this.overwriteFromResponse(player);

        // The owning team's guid is only used when the response player has none.
        if (player.TeamCreatorGuid == null && owningTeam != null) {
            this.TeamCreatorGuid = owningTeam.CreatorGuid;
        }
    }

    public void overwriteFromResponse(Player updatedPlayerObject) {
        // Base-class sync fields are copied first, then every Player field, including nulls.
        super.overwriteFromResponse(updatedPlayerObject);
        this.PlayerId = updatedPlayerObject.PlayerId;
        this.TeamSeasonId = updatedPlayerObject.TeamSeasonId;
        this.TeamCreatorGuid = updatedPlayerObject.TeamCreatorGuid;
        this.FirstName = updatedPlayerObject.FirstName;
        this.LastName = updatedPlayerObject.LastName;
        this.JerseyNumber = updatedPlayerObject.JerseyNumber;
        this.AlternateJerseyNumber = updatedPlayerObject.AlternateJerseyNumber;
    }

    public String getFullName() {
        // With FirstName blank, LastName is returned as is, even if null. Example: "Ann" and blank
        // give "Ann"; "Ann" and "Lee" give "Ann Lee".
        return LogUtils.isBlank(FirstName) ? LastName :
            FirstName + (LogUtils.isBlank(LastName) ? "" : (" "  + LastName));
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Player: { _id: %d, PlayerId: %d, CreatorGuid: %s} ",
                id, PlayerId, CreatorGuid);
    }

    /**
     * Attempts to write the object properties to the database.
     */
    @Override
    public Long insertOrUpdate(SQLiteDatabase databaseHandle) {
        ContentValues dbValues = new ContentValues();
        super.insertOrUpdate(dbValues);

        dbValues.put("playerId", PlayerId);
        dbValues.put("teamSeasonId", TeamSeasonId);
        
        // A missing team guid is filled from the TeamSeason row. If no TeamSeason row exists, the
        // save fails with a BusinessRuleViolationException.
        if (TeamCreatorGuid == null) {
            TeamSeason team = TeamSeason.getByTeamSeasonId(databaseHandle, TeamSeasonId);
            if (team == null) {
                throw new BusinessRuleViolationException(
                    "Missing team when creating player. teamSeasonId: " + TeamSeasonId);
            }
            this.TeamCreatorGuid = team.CreatorGuid;
        }
        
        if (TeamCreatorGuid == null) {
            throw new BusinessRuleViolationException(
                "Missing TeamCreatorGuid when creating player. teamSeasonId: " + TeamSeasonId);
        }
        
        dbValues.put("teamCreatorGuid", TeamCreatorGuid.toString());
        dbValues.put("firstName", FirstName);
        dbValues.put("lastName", LastName);
        dbValues.put("jerseyNumber", JerseyNumber);
        dbValues.put("alternateJerseyNumber", AlternateJerseyNumber);
        
        // The lookup is first by local _id, then by creator guid within the same team. This lets a
        // record built from a service response update its local row instead of adding a duplicate.
        Player existing = Player.getById(databaseHandle, this.id);
        if (existing == null) {
            existing = Player.getByCreatorGuid(databaseHandle, this.CreatorGuid, this.TeamCreatorGuid);
        }

        // insertOrThrow raises SQLException on failure instead of returning -1.
        if (existing == null) {
            // No local record yet, so insert a new one.
            this.id = databaseHandle.insertOrThrow(DATABASE_TABLE_NAME, null, dbValues);
        }
        else {
            // The local _id is adopted from the found row so later saves hit it directly.
            this.id = existing.id;
            String whereClause = "_id = ?";
            databaseHandle.update(
                    DATABASE_TABLE_NAME,
                    dbValues,
                    whereClause,
                    LogUtils.toStringArray(this.id));
        }

        return this.id;
    }

    /**
     * Retrieves a Player record by its {@link SynchronizedObject#CreatorGuid CreatorGuid}
     * and {@link Player#TeamSeasonId TeamSeasonId}.
     *
     * @param databaseHandle
     *     A valid SQLiteDatabase handle.
     *
     * @param playerCreatorGuid
     *     The PlayerCreatorGuid to search for.
     *
     * @param teamSeasonId
     *     The {@link #TeamSeasonId} a Player must have, if they are to be matched by
     *     this search; values less than one return null.
     *
     * @return The first matching Player, otherwise null if no result was found.
     */
    public static Player getByCreatorGuid(
            SQLiteDatabase databaseHandle,
            Guid playerCreatorGuid,
            long teamSeasonId)
    {
        // A teamSeasonId below 1 can never belong to a saved team, so no query is run.
        if (playerCreatorGuid == null || teamSeasonId < 1) {
            return null;
        }

        String query = DB.buildSimpleSql(
                Player.SELECT_COLUMN_LIST,
                DATABASE_TABLE_NAME,
                "creatorGuid = ? AND teamSeasonId = ?");

        Cursor cursor = databaseHandle.rawQuery(query,
                LogUtils.toStringArray(new Serializable[]{playerCreatorGuid, Long.valueOf(teamSeasonId)}));
        Player player = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                player = new Player();
                player.fillFromCursor(cursor, 0);
            }

            cursor.close();
        }

        return player;
    }

    /*
     * The service handler helper class that can send a Player implementation to a web service.
     */
    public final class SendPlayerCommand implements
            Command {

        public SendPlayerCommand() {
            super();
        }

        @Override
        public ServiceResponse execute(Object serviceParams) throws ServiceCallException {
            // serviceParams must be a Player, or the cast throws ClassCastException.
            Player playerObject = (Player) serviceParams;
            return RestMethods.createPlayer(AndroidHelper.getDeviceId(), playerObject);
        }
    }
}
