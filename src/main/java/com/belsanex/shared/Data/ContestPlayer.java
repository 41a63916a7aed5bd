/*
 * Maps rows of the contest_players table, each linking one game to one player by their creator
 * Guids and holding the jersey used in that game. The static get, getById and list queries build
 * instances by handing a cursor on a matching row to fillFromCursor, starting at column 0. Writes
 * go through insertOrUpdate, which looks for an existing row by id and then by the Guid pair
 * before inserting. togglePlayer uses the pair lookup to decide between that write and delete, so
 * it adds or removes a player from a game.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.shared.InvalidOrMissingGuidException;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/// <summary>
/// Junction between Players and Contests
/// </summary>
@Instrumented
public class ContestPlayer
{
    public static final String TAG = "ds.sh.ContestPlayer";

	public static final String DATABASE_TABLE_NAME = "contest_players";

    /**
     * Column order must match the positional reads in fillFromCursor, which takes these four
     * columns in this order.
     */
    public static final String SELECT_COLUMN_LIST = "_id, gameCreatorGuid, playerCreatorGuid, jersey";

    public ContestPlayer() { }

    /**
     * Row _id; it stays null until the row is read or inserted, and while null insertOrUpdate
     * falls back to matching by the Guid pair.
     */
    public Long id;
	public Guid gameCreatorGuid;	// Game instances
	public Guid playerCreatorGuid;	// Player instances
    /**
     * When togglePlayer creates the link, this is copied from the player's JerseyNumber.
     */
    public String jersey;

    public ContestPlayer(Long id, Guid gameCreatorGuid, Guid playerCreatorGuid, String jersey) {
        this.id = id;
        this.gameCreatorGuid = gameCreatorGuid;
        this.playerCreatorGuid = playerCreatorGuid;
        this.jersey = jersey;
    }

    /**
     * Leaves id null, so a later insertOrUpdate either matches an existing row by the Guid pair or
     * inserts a new one.
     */
    public ContestPlayer(Guid gameCreatorGuid, Guid playerCreatorGuid, String jersey) {
        this.gameCreatorGuid = gameCreatorGuid;
        this.playerCreatorGuid = playerCreatorGuid;
        this.jersey = jersey;
    }

    /**
     * Copies four consecutive columns, in SELECT_COLUMN_LIST order, from the cursor's current row
     * starting at columnIndex, and returns the index just past them. Starting at 0, it reads
     * columns 0 through 3 and returns 4, so a caller reading a wider row can continue from the
     * returned value.
     */
    public static int fillFromCursor(ContestPlayer contestPlayer, Cursor cursor, int columnIndex)
    {
        if (contestPlayer == null)
        {
            throw new IllegalArgumentException("SynchronizedObject instance can not be null.");
        }
        else if (cursor == null)
        {
            throw new IllegalArgumentException("Database cursor can not be null.");
        }
        else if (cursor.isAfterLast() || cursor.isClosed())
        {
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        }
        else if (columnIndex < 0)
        {
            throw new IllegalArgumentException("columnIndex must be a positive integer, and no more than 6 less then the maximum number of fields in the row.");
        }

        // Important get the correct column type for nullable/non-nullable columns
        // Required the the Primary Key id
        contestPlayer.id = cursor.getLong(columnIndex++);
        contestPlayer.gameCreatorGuid = DB.getGuidOrNull(cursor, columnIndex++);
        contestPlayer.playerCreatorGuid = DB.getGuidOrNull(cursor, columnIndex++);
        contestPlayer.jersey = cursor.getString(columnIndex++);

        return columnIndex;
    }

    /**
     * Returns the first row linking this game and player, or null when none matches. The cursor is
     * closed in finally even if filling throws.
     */
    public static ContestPlayer get(SQLiteDatabase db, Guid gameCreatorGuid, Guid playerCreatorGuid) {

        ContestPlayer result = null;

        String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
                                   SELECT_COLUMN_LIST,
                                   DATABASE_TABLE_NAME,
                                   "gameCreatorGuid",
                                   "playerCreatorGuid");
        String [] args = LogUtils.toStringArray(gameCreatorGuid, playerCreatorGuid);
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new ContestPlayer();
                    fillFromCursor(result, cursor, 0);
                }
            }
            finally {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "ContestPlayer: { _id: %d, gameCreatorGuid: %s, playerCreatorGuid: %s} ",
                this.id,
                this.gameCreatorGuid,
                this.playerCreatorGuid
        );
    }

    /**
     * Returns every player link for one game, or an empty list when none match. A null game Guid
     * is rejected with IllegalArgumentException before any query.
     */
    public static List<ContestPlayer> get( SQLiteDatabase db, Guid gameCreatorGuid) {
        if (gameCreatorGuid == null) {
            throw new IllegalArgumentException("gameCreatorGuid can not be null");
        }

            List<ContestPlayer> result = new ArrayList<ContestPlayer>();

        String sql = String.format("SELECT %s FROM %s WHERE %s = ?",
                SELECT_COLUMN_LIST,
                DATABASE_TABLE_NAME,
                "gameCreatorGuid");
        String [] args = LogUtils.toStringArray(gameCreatorGuid);
        Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst has already positioned the cursor on the first row, and the loop
                // ends when moveToNext reports that no row follows.
                while(true) {
                    ContestPlayer contestPlayer = new ContestPlayer();
                    fillFromCursor(contestPlayer,  cursor, 0);
                    result.add(contestPlayer);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * A null, zero or negative id yields null without a query; otherwise the row is fetched
     * through SynchronizedObject.getById with this table and column list.
     */
    public static ContestPlayer getById(SQLiteDatabase db, Long id) {
		ContestPlayer result = null;
 		Cursor cursor = null;

        if (id != null && id.longValue() > 0) {
            cursor = SynchronizedObject.getById( db, DATABASE_TABLE_NAME, SELECT_COLUMN_LIST, id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = new ContestPlayer();
                    fillFromCursor(result, cursor, 0);
                }
                cursor.close();
            }
        }

		return result;
	}

    /**
     * Null when the game and player are not linked, so a null result does not tell a missing link
     * from a stored null jersey.
     */
    public static String getJersey(SQLiteDatabase db, Guid gameCreatorGuid, Guid playerCreatorGuid) {
        ContestPlayer contestPlayer = get(db, gameCreatorGuid, playerCreatorGuid);
        if (contestPlayer == null) {
            return null;
        }
        else {
            return contestPlayer.jersey;
        }
    }

    /**
     * Adds the player to the game when no link exists and deletes the link when one does, so two
     * calls with the same arguments restore the starting state.
     */
    public static void togglePlayer(SQLiteDatabase db, Guid gameCreatorGuid, Guid playerCreatorGuid, Guid userCreatorGuid) {
        ContestPlayer contestPlayer = get(db, gameCreatorGuid, playerCreatorGuid);

        if (contestPlayer == null) {
            // Need Jersey Number for the user's TeamSeason, for the contest
            Player player = Player.getByCreatorGuid(db, playerCreatorGuid, userCreatorGuid);
            // The player lookup is scoped by userCreatorGuid. When it finds nothing, the error is
            // logged unless Flags.quiet is set, and InvalidOrMissingGuidException is thrown before
            // anything is written.
            if (player == null) {
                String msg = "Could not find playerCreatorGuid: " + playerCreatorGuid;
                if (!Flags.quiet)
                    Log.e(TAG, msg);
                throw new InvalidOrMissingGuidException( msg, InvalidOrMissingGuidException.GuidErrorKind.INVALID );
            }

            contestPlayer = new ContestPlayer();
            contestPlayer.gameCreatorGuid = gameCreatorGuid;
            contestPlayer.playerCreatorGuid = playerCreatorGuid;
            contestPlayer.jersey = player.JerseyNumber;
            // The insert stores the new rowid in contestPlayer.id.
            contestPlayer.insertOrUpdate(db);
        }
        else {
            // The message is built only when INFO logging is enabled for TAG.
            if (Log.isLoggable(TAG, Log.INFO)) {
                String msg = "Deleting contest_players: " + contestPlayer;
                if (!Flags.quiet)
                    Log.i(TAG, msg);
            }
            contestPlayer.delete(db);
        }
    }

    /**
     * Both Guids must be non-null because toString is called on them. An existing row is found by
     * id first and then by the Guid pair. If neither matches, insertOrThrow adds a row, throwing
     * on failure, and its rowid goes into id. Otherwise this object takes the existing _id and
     * overwrites that row. For example, a fresh object with a null id for a pair already stored
     * updates the stored row instead of adding a duplicate.
     */
    public Long insertOrUpdate( SQLiteDatabase db ) {
        ContentValues values = new ContentValues();
        values.put("gameCreatorGuid", this.gameCreatorGuid.toString());
        values.put("playerCreatorGuid", this.playerCreatorGuid.toString());
        values.put("jersey", this.jersey);

        ContestPlayer existing = ContestPlayer.getById(db, this.id);
        if (existing == null) {
            existing = ContestPlayer.get(db, this.gameCreatorGuid, this.playerCreatorGuid);
        }

        if (existing == null) {
            this.id = SQLiteInstrumentation.insertOrThrow(db, DATABASE_TABLE_NAME, null, values);
        }
        else {
            this.id = existing.id;
            SQLiteInstrumentation.update(db, DATABASE_TABLE_NAME, values, "_id = ?", LogUtils.toStringArray(this.id));
        }

        return this.id;
    }

    /**
     * Deletes by _id alone, so id must have been set by a read or an insert first.
     */
    public void delete(SQLiteDatabase db) {
        String sql = String.format("_id = ?");
        String [] args = LogUtils.toStringArray(this.id);
        SQLiteInstrumentation.delete(db, DATABASE_TABLE_NAME, sql, args);
    }

    /**
     * Removes the player's links from every game in one statement, whatever their ids.
     */
    public static void deleteAllByPlayerCreatorGuid(SQLiteDatabase db, Guid playerCreatorGuid) {
        String whereClause = "playerCreatorGuid = ?";
        String [] args = LogUtils.toStringArray(playerCreatorGuid);
        SQLiteInstrumentation.delete(db, DATABASE_TABLE_NAME, whereClause, args);
    }

}
