/*
 * Collects static helpers that read typed values out of Android SQLite cursors, build simple SQL
 * strings and open the app's writable database, plus a base for concrete database classes. Strict
 * getters throw BusinessRuleViolationException when the cursor is null, the index is negative or
 * the column is NULL. The OrNull and OrDefault variants return null or a caller value instead,
 * though several of them test only for NULL. Instances lazily build one OpenDBHelper for the
 * database named by DB_NAME. getWritableDatabase goes through the subclass's getInstance() to the
 * static opener, and deleteDatabase(SQLiteDatabase) empties a fixed set of tables.
 */
package com.belsanex.shared.Data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.Flags;

import com.belsanex.shared.App;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.InvalidOrMissingGuidException;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.Date;
import java.util.UUID;

@Instrumented
public abstract class DB implements Idb {
    /**
     * Shared message for the failure thrown by every strict getter in this class.
     */
    public static final String BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE = "Null or inaccessible value";
    /**
     * File name handed to OpenDBHelper when getInstance(int) first builds the helper.
     */
    public static final String DB_NAME = "gamecenter";
    /**
     * Helper cached by getInstance(int); it stays null until that first call, and the same object
     * is returned afterwards.
     */
    public OpenDBHelper mInstance;

    /**
     * Fills the three parts in as written, with no quoting or argument binding; for example
     * ("_id", "games", "_id = 1") gives SELECT _id FROM games WHERE _id = 1.
     */
    public static String buildSimpleSql(String columns, String table, String where) {
        return String.format("SELECT %s FROM %s WHERE %s", new Object[]{columns, table, where});
    }

    /**
     * Only a stored 1 counts as true, so 0, 2 or -1 all read as false; a null cursor, negative
     * index or NULL column throws instead of defaulting.
     */
    public static boolean getBoolean(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return cursor.getInt(i) == 1;
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * A NULL column yields defaultValue, and any other value is true only when it equals 1, so 3
     * gives false; only NULL is tested, so the cursor and index must be valid.
     */
    public static Boolean getBooleanOrDefault(Cursor cursor, int i, boolean defaultValue) {
        boolean value = true;
        if (!cursor.isNull(i)) {
            if (cursor.getInt(i) != 1) {
                value = false;
            }
            defaultValue = value;
        }
        return Boolean.valueOf(defaultValue);
    }

    /**
     * Returns null for a NULL column, otherwise true only for 1; the cursor and index must be
     * valid.
     */
    public static Boolean getBooleanOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Boolean.valueOf(cursor.getInt(i) == 1);
    }

    /**
     * Wraps the open database's own path, so callers get the on-disk file currently backing the
     * connection.
     */
    public static File getDatabaseFileForCopy(@NonNull SQLiteDatabase database) {
        return new File(database.getPath());
    }

    /**
     * The column holds milliseconds since the epoch, as new Date(long) expects; for example
     * 86400000 is one day after the epoch.
     */
    public static Date getDate(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return new Date(cursor.getLong(i));
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * Lenient twin of getDate: a null cursor, a negative index and a NULL column all return null.
     */
    public static Date getDateOrNull(Cursor cursor, int i) {
        return (cursor == null || i < 0 || cursor.isNull(i)) ? null : new Date(cursor.getLong(i));
    }

    /**
     * Boxes the stored double, or d when the column is NULL; only NULL is tested, so the cursor
     * and index must be valid.
     */
    public static Double getDoubleOrDefault(Cursor cursor, int i, double d) {
        return !cursor.isNull(i) ? Double.valueOf(cursor.getDouble(i)) : Double.valueOf(d);
    }

    public static Double getDoubleOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Double.valueOf(cursor.getDouble(i));
    }

    public static Float getFloatOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Float.valueOf(cursor.getFloat(i));
    }

    /**
     * Non-NULL text is converted with Guid.fromUuidOrNull; the strict checks cover only the
     * cursor, the index and NULL.
     */
    public static Guid getGuid(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return Guid.fromUuidOrNull(cursor.getString(i));
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * Same conversion as getGuid, but a null cursor, negative index or NULL column returns null.
     */
    public static Guid getGuidOrNull(Cursor cursor, int i) {
        return (cursor == null || i < 0 || cursor.isNull(i)) ? null : Guid.fromUuidOrNull(cursor.getString(i));
    }

    /**
     * Strict int read with the same throw conditions as the other strict getters.
     */
    public static int getInteger(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return cursor.getInt(i);
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * A null cursor, negative index and NULL all yield defaultValue; for example (cursor, -1, 5)
     * returns 5 without touching the cursor.
     */
    public static int getIntegerOrDefault(Cursor cursor, int i, int defaultValue) {
        return (cursor == null || i < 0 || cursor.isNull(i)) ? defaultValue : cursor.getInt(i);
    }

    public static Integer getIntegerOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Integer.valueOf(cursor.getInt(i));
    }

    public static long getLong(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return cursor.getLong(i);
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * Only NULL selects defaultValue; unlike getIntegerOrDefault, a null cursor or negative index
     * is not mapped to the default.
     */
    public static Long getLongOrDefault(Cursor cursor, int i, long defaultValue) {
        return !cursor.isNull(i) ? Long.valueOf(cursor.getLong(i)) : Long.valueOf(defaultValue);
    }

    public static Long getLongOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i));
    }

    /**
     * The list must be separated by exactly comma-space, since that is the split pattern; for
     * example ("games", "_id, gameId") builds "games._id, games.gameId, " before the trim.
     */
    public static String getQualifiedColumnList(String tableName, String columnList) {
        StringBuilder sb = new StringBuilder();
        for (String column : columnList.split(", ")) {
            sb.append(tableName);
            sb.append(".");
            sb.append(column);
            sb.append(", ");
        }
        // drop the trailing separator
        sb.delete(sb.length() - 2, sb.length());
        return sb.toString();
    }

    public static String getString(Cursor cursor, int i) {
        if (cursor != null && i >= 0) {
            if (!cursor.isNull(i)) {
                return cursor.getString(i);
            }
        }
        throw new BusinessRuleViolationException(BRVE_MSG_NULL_OR_INACCESSIBLE_VALUE);
    }

    /**
     * A null cursor, negative index and NULL all return defaultValue.
     */
    public static String getStringOrDefault(Cursor cursor, int i, String defaultValue) {
        return (cursor == null || i < 0 || cursor.isNull(i)) ? defaultValue : cursor.getString(i);
    }

    /**
     * Only NULL is tested, so the cursor and index must be valid.
     */
    public static String getStringOrNull(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : cursor.getString(i);
    }

    /**
     * Returns null for a null cursor, negative index or NULL column. It throws
     * InvalidOrMissingGuidException of kind INVALID when the text is not a UUID or equals
     * Idb.EMPTY, which DB inherits through the interface.
     */
    public static UUID getUuidOrNull(Cursor cursor, int i) {
        if (cursor != null && i >= 0 && !cursor.isNull(i)) {
            try {
                UUID fromString = UUID.fromString(cursor.getString(i));
                if (EMPTY.equals(fromString)) {
                    throw new InvalidOrMissingGuidException("Empty identifier.", InvalidOrMissingGuidException.GuidErrorKind.INVALID);
                }
                return fromString;
            } catch (IllegalArgumentException e) {
                throw new InvalidOrMissingGuidException("Could not parse the specified UUID.", e, InvalidOrMissingGuidException.GuidErrorKind.INVALID);
            }
        }
        return null;
    }

    /**
     * Turns a NullPointerException from the helper into SQLiteAssetHelper.SQLiteAssetException,
     * logging it under tag ds.sh.DB unless Flags.quiet is set; other exceptions pass through
     * unchanged.
     */
    public static SQLiteDatabase getWriteableDatabase(@NonNull OpenDBHelper openDBHelper) {
        try {
            return openDBHelper.getWritableDatabase();
        } catch (NullPointerException e) {
            if (!Flags.quiet) {
                Log.e("ds.sh.DB", "Could not open a writeable database", e);
            }
            throw new SQLiteAssetHelper.SQLiteAssetException("Could not open a writeable database");
        }
    }

    @Override
    public abstract boolean deleteDatabase();

    @Override
    public abstract OpenDBHelper getInstance();

    /**
     * Empties nine tables in the listed order, from events to legacy_teams, and keeps their
     * schemas, since a null whereClause makes each delete remove every row. It returns true
     * whenever no delete throws. No transaction is opened here, so a failure midway leaves the
     * earlier tables already emptied.
     */
    public boolean deleteDatabase(@NonNull SQLiteDatabase database) {
        // True for any non-null database, so the SQLiteInstrumentation.delete branch is the one
        // taken.
        boolean z = database instanceof SQLiteDatabase;
        if (!z) {
            database.delete("events", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "events", null, null);
        }
        if (!z) {
            database.delete("contest_players", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "contest_players", null, null);
        }
        if (!z) {
            database.delete("game_teams", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "game_teams", null, null);
        }
        if (!z) {
            database.delete("games", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "games", null, null);
        }
        if (!z) {
            database.delete("players", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "players", null, null);
        }
        if (!z) {
            database.delete("game_preferences", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "game_preferences", null, null);
        }
        if (!z) {
            database.delete("team_seasons", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "team_seasons", null, null);
        }
        if (!z) {
            database.delete("teams", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "teams", null, null);
        }
        if (!z) {
            database.delete("legacy_teams", null, null);
        } else {
            SQLiteInstrumentation.delete(database, "legacy_teams", null, null);
        }
        return true;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getWriteableDatabase(getInstance());
    }

    /**
     * Builds the helper on the first call with App.mContext, DB_NAME and version i. Later calls
     * return the cached helper and ignore i, so the version passed first wins.
     */
    public OpenDBHelper getInstance(int i) {
        if (this.mInstance == null) {
            this.mInstance = new OpenDBHelper(App.mContext, DB_NAME, null, i);
        }
        return this.mInstance;
    }
}
