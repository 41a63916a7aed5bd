/*
 * Maps rows of the game_teams table, each tying one team season to one game as its home or away
 * side, along with the score, winner flag and notes. Static lookups build instances through
 * fillFromCursor, which reads the nine columns of SELECT_COLUMN_LIST by position. Writes go
 * through insertOrUpdate, which updates a row matched by id or by the game and team Guids and
 * otherwise inserts one. getOrCreate sits on top of both: it finds a game's team by home or away
 * side and inserts a new row only when that side is not stored yet.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.helper.LogUtils;

import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// Junction between Teams and Games
/// </summary>
@Instrumented
public final class ContestTeam
{
    public static final String TAG = "com.belsanex.shared.Data.ContestTeam"; 

	public static final String DATABASE_TABLE_NAME = "game_teams";

    /**
     * Column order must match the positional reads in fillFromCursor.
     */
    public static final String SELECT_COLUMN_LIST = "_id, gameId, gameCreatorGuid, teamSeasonId, teamCreatorGuid, isHomeTeam, score, isWinner, notes";

    public ContestTeam() { }
    
    /**
     * Row _id; it stays null until the row is read or inserted, and while null insertOrUpdate
     * matches by the Guid pair instead.
     */
    public Long id;
    public Long GameId;						
	public Guid GameCreatorGuid;
	
	public Long TeamSeasonId;
	public Guid TeamCreatorGuid;
	
	/**
	 * Stored as integer 1 or 0, and the side lookup queries it in that form.
	 */
	public boolean isHomeTeam;
	/**
	 * Starts at 0 for new objects, but reading a row can set it to null, and getOrCreate replaces
	 * it with the caller's value, which may also be null.
	 */
	public Integer score = Integer.valueOf(0);
	
	/**
	 * Three states: null is stored as SQL NULL, true as 1 and false as 0.
	 */
	public Boolean isWinner;
	public String notes;
	
	/**
	 * Reads nine consecutive columns from the current row starting at columnIndex and returns the
	 * index just past them. From 0 it reads columns 0 to 8 and returns 9.
	 */
	public static int fillFromCursor(ContestTeam contestTeam, Cursor cursor, int columnIndex)
    {
      if (contestTeam == null)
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
      contestTeam.id = Long.valueOf(DB.getLong(cursor, columnIndex++));
      contestTeam.GameId = DB.getLongOrNull(cursor, columnIndex++);
      contestTeam.GameCreatorGuid = DB.getGuid(cursor, columnIndex++);

      contestTeam.TeamSeasonId = DB.getLongOrNull(cursor, columnIndex++);
      contestTeam.TeamCreatorGuid = DB.getGuid(cursor, columnIndex++);
      contestTeam.isHomeTeam = DB.getBoolean(cursor, columnIndex++);

      contestTeam.score = DB.getIntegerOrNull(cursor, columnIndex++);
      contestTeam.isWinner = DB.getBooleanOrNull(cursor, columnIndex++);
      contestTeam.notes = DB.getStringOrNull(cursor, columnIndex++);

      return columnIndex;
    }

    /**
     * Looks up the game's row for the requested side, not for the team. When a row exists, only a
     * missing GameId is filled in and saved, and the teamSeasonId, teamCreatorGuid, score,
     * isWinner and notes arguments are ignored. Otherwise a new row is built from all the
     * arguments and inserted. For example, calling with isHomeTeam true for a game whose home row
     * already names another team returns that row unchanged.
     */
    public static ContestTeam getOrCreate(SQLiteDatabase db
                                        , Long gameId
                                        , Guid gameCreatorGuid
                                        , Long teamSeasonId
                                        , Guid teamCreatorGuid
                                        , boolean isHomeTeam
                                        , Integer score
                                        , Boolean isWinner
                                        , String notes)  {

        ContestTeam existing = get(db, gameCreatorGuid, isHomeTeam);
        if (existing != null) {
            if ((existing.GameId == null) && (gameId !=null)) {
                existing.GameId = gameId;
                existing.insertOrUpdate(db);
            }
            return existing;
        }

        ContestTeam returnValue = new ContestTeam();
        returnValue.GameId = gameId;
        returnValue.GameCreatorGuid = gameCreatorGuid;
        returnValue.TeamSeasonId = teamSeasonId;
        returnValue.TeamCreatorGuid = teamCreatorGuid;
        returnValue.isHomeTeam = isHomeTeam;
        returnValue.score = score;
        returnValue.isWinner = isWinner;
        returnValue.notes = notes
        ;
        returnValue.insertOrUpdate(db);
        return returnValue;
    }

    /**
     * Returns null without a query when either Guid is null; otherwise it returns the first row
     * for that game and team.
     */
    public static ContestTeam get(SQLiteDatabase db, Guid gameCreatorGuid, Guid teamCreatorGuid) {

        ContestTeam result = null;

        if ((gameCreatorGuid != null) && (teamCreatorGuid != null)) {
            String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
                                                SELECT_COLUMN_LIST,
                                                DATABASE_TABLE_NAME,
                                                "gameCreatorGuid",
                                                "teamCreatorGuid"
                                       );

            String [] args = LogUtils.toStringArray(gameCreatorGuid, teamCreatorGuid);

            Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
            if (cursor.moveToFirst()) {
                result = new ContestTeam();
                fillFromCursor(result, cursor, 0);
            }
            cursor.close();
        }
        return result;
    }

	/**
	 * A null, zero or negative id returns null without a query.
	 */
	public static ContestTeam getById(SQLiteDatabase db, Long id)
	{
		ContestTeam result = null;
		
    if (id != null && id.longValue() > 0) {
      String sql = String.format("SELECT %s FROM %s WHERE %s = ?",
                                             SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "_id");
      String [] args = LogUtils.toStringArray(id);
      Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
  		if (cursor != null) {
    			if (cursor.moveToFirst()) {
    			    result = new ContestTeam();
    			    fillFromCursor(result, cursor, 0);
        }
        cursor.close();
      }
    }
		return result;
	}

    /**
     * GameCreatorGuid and TeamCreatorGuid must be non-null because they are converted with
     * toString. Matching is by id first, then by the game and team Guid pair, so a team switched
     * to the other side of the same game updates its own row rather than adding another. An
     * unmatched object is inserted with insertOrThrow, which throws on failure, and receives the
     * new rowid.
     */
    public Long insertOrUpdate( SQLiteDatabase db ) {
        ContentValues values = new ContentValues();
        values.put("gameId", this.GameId);
        values.put("gameCreatorGuid", this.GameCreatorGuid.toString());
        values.put("teamSeasonId", this.TeamSeasonId);
        values.put("teamCreatorGuid", this.TeamCreatorGuid.toString());
        values.put("isHomeTeam", Integer.valueOf(this.isHomeTeam ? 1 : 0));
        values.put("score", this.score);
        values.put("isWinner", this.isWinner == null ? null : Integer.valueOf(Boolean.TRUE.equals(this.isWinner) ? 1 : 0));
        values.put("notes", this.notes
        );

        ContestTeam existing = ContestTeam.getById(db, this.id);
        if (existing == null) {
            existing = ContestTeam.get(db, this.GameCreatorGuid, this.TeamCreatorGuid);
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
     * Returns every game row for a team. A null team Guid returns null rather than an empty list,
     * while a Guid with no rows returns an empty list.
     */
    public static List<ContestTeam> get(SQLiteDatabase db, Guid teamCreatorGuid) {
        List<ContestTeam> result = new ArrayList<ContestTeam>();
        Cursor cursor;

        if (teamCreatorGuid == null) {
            return null;
        }

        String sql = String.format("SELECT %s FROM %s WHERE %s = ?",
                SELECT_COLUMN_LIST,
                DATABASE_TABLE_NAME,
                "teamCreatorGuid"  // SELECT ... WHERE teamCreatorGuid = ...
        );
        String[] args = LogUtils.toStringArray(teamCreatorGuid);
        cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
        if (cursor.moveToFirst()) {
            while (true) {
                ContestTeam contestTeam = new ContestTeam();
                fillFromCursor(contestTeam, cursor, 0);
                result.add(contestTeam);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Side lookup used by getOrCreate. The flag is passed as "1" or "0" to match how
     * insertOrUpdate stores isHomeTeam, and only the first matching row is returned.
     */
    public static ContestTeam get(SQLiteDatabase db, Guid gameCreatorGuid, boolean isHomeTeam) {
        ContestTeam result = null;
        Cursor cursor;

        if (gameCreatorGuid == null) {
            return null;
        }

        String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ?",
                                        SELECT_COLUMN_LIST,
                                        DATABASE_TABLE_NAME,
                                        "gameCreatorGuid",
                                        "isHomeTeam"
        );
        String [] args = LogUtils.toStringArray(gameCreatorGuid.toString(), isHomeTeam ? "1" : "0");
        cursor = SQLiteInstrumentation.rawQuery(db, sql, args);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new ContestTeam();
                fillFromCursor(result, cursor, 0);

            }
            cursor.close();
        }

        return result;
    }

}
