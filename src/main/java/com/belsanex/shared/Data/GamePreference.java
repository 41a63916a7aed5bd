/*
 * Stores per-game, per-team display settings in the game_preferences table and maps them to and
 * from cursor rows. Subclasses add sport defaults, extra columns and extra fields through
 * setSportDefaults, getOrCreateSpecific, insertOrUpdateSpecifics and fillFromCursor, while
 * fillFromCursorBase reads the ten shared columns positionally. Rows are found either by id or by
 * the pair of game-creator and team-creator GUIDs. getOrCreate returns a stored row or builds and
 * saves a new one, and insertOrUpdate uses the same two lookups to choose between insert and
 * update, leaving id set to the row's key.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.MessageBuilder;
import app.helper.LogUtils;

import com.belsanex.shared.App;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import roboguice.RoboGuice;

@Instrumented
public abstract class GamePreference {
    public static final String DATABASE_TABLE_NAME = "game_preferences";
    /**
     * The order must match fillFromCursorBase, which reads these ten columns positionally from its
     * start index.
     */
    public static final String SELECT_COLUMN_LIST = "_id, gameId, gameCreatorGuid, teamSeasonId, teamCreatorGuid, periodLength, overtimeLength, sortByJersey, showOpponentTotals, useHalves";
    public static final String TAG = "gamecenter.shared.Data.GamePreference";
    public Guid TeamCreatorGuid;
    public Long TeamSeasonId;
    public Guid gameCreatorGuid;
    public Long gameId;
    public Long id;
    /**
     * Field initializers run before the constructor body, so setSportDefaults can override these
     * base values.
     */
    public int periodLength = 8;
    public int overtimeLength = 4;
    public boolean sortByJersey = true;
    public boolean showOpponentTotals = true;
    public boolean useHalves;

    /**
     * Hook called by getOrCreate on a newly built preference just before its first save.
     */
    public abstract void getOrCreateSpecific();

    /**
     * Hook that lets subclasses add their own columns to the values insertOrUpdate writes, before
     * the lookup and the write.
     */
    public abstract void insertOrUpdateSpecifics(ContentValues contentValues);

    /**
     * Returns null when id is null, zero or negative, or when no row matches. The instance comes
     * from the factory bound in RoboGuice, while the factory argument only supplies the column
     * list. The cursor is closed in every case.
     */
    public static GamePreference getById(IGamePreferenceFactory factory, SQLiteDatabase database, Long id) {
        GamePreference gamePreference = null;
        if (id != null && id.longValue() > 0) {
            Cursor byId = SynchronizedObject.getById(database, DATABASE_TABLE_NAME, factory.getColumnList(), id);
            if (byId != null) {
                try {
                    if (byId.moveToFirst()) {
                        gamePreference = RoboGuice.getInjector(App.mContext).getInstance(IGamePreferenceFactory.class).makeGamePreference();
                        gamePreference.fillFromCursor(byId, 0);
                    }
                } finally {
                    byId.close();
                }
            }
        }
        return gamePreference;
    }

    @Nullable
    public static <T extends GamePreference> T getByGameAndTeamCreatorGuid(@NonNull SQLiteDatabase database, @NonNull IGamePreferenceFactory factory, @NonNull Guid gameCreatorGuid, @NonNull Guid teamCreatorGuid) {
        String sb = MessageBuilder.start("SELECT ").append(factory.getColumnList()).append(" FROM ").append(DATABASE_TABLE_NAME).append(" WHERE gameCreatorGuid = ? and teamCreatorGuid = ?").toString();
        String[] stringArray = LogUtils.toStringArray(new Guid[]{gameCreatorGuid, teamCreatorGuid});
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sb, stringArray) : SQLiteInstrumentation.rawQuery(database, sb, stringArray);
        try {
            if (cursor.moveToFirst()) {
                GamePreference gamePreference = factory.makeGamePreference();
                gamePreference.fillFromCursor(cursor, 0);
                return (T) gamePreference;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Implementations read their columns starting at index i and return the next unread index.
     */
    public abstract int fillFromCursor(Cursor cursor, int i);

    public GamePreference() {
        setSportDefaults();
    }

    public abstract void setSportDefaults();

    /**
     * Reads ten consecutive columns from index i and returns i + 10, so a start of 0 returns 10
     * and subclasses continue from there. Booleans count as true only when stored as 1. useHalves
     * goes through DB.getBoolean, so a NULL there throws BusinessRuleViolationException, while the
     * earlier int and boolean columns use plain cursor getters.
     */
    public int fillFromCursorBase(Cursor cursor, int i) {
        if (cursor == null) {
            throw new IllegalArgumentException("Database cursor can not be null.");
        } else if (cursor.isAfterLast() || cursor.isClosed()) {
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        } else if (i >= 0) {
            int i2 = i + 1;
            this.id = Long.valueOf(cursor.getLong(i));
            int i3 = i2 + 1;
            this.gameId = DB.getLongOrNull(cursor, i2);
            int i4 = i3 + 1;
            this.gameCreatorGuid = Guid.fromString(cursor.getString(i3));
            int i5 = i4 + 1;
            this.TeamSeasonId = DB.getLongOrNull(cursor, i4);
            int i6 = i5 + 1;
            this.TeamCreatorGuid = Guid.fromString(cursor.getString(i5));
            int i7 = i6 + 1;
            this.periodLength = cursor.getInt(i6);
            int i8 = i7 + 1;
            this.overtimeLength = cursor.getInt(i7);
            int i9 = i8 + 1;
            this.sortByJersey = cursor.getInt(i8) == 1;
            int i10 = i9 + 1;
            this.showOpponentTotals = cursor.getInt(i9) == 1;
            int i11 = i10 + 1;
            this.useHalves = DB.getBoolean(cursor, i10);
            return i11;
        } else {
            throw new IllegalArgumentException("columnIndex must be a positive integer, and no more than 6 less then the maximum number of fields in the row.");
        }
    }

    /**
     * Without teamCreatorGuid no lookup happens and a new row is always built and saved with no
     * team creator GUID.
     */
    public static <T extends GamePreference> T getOrCreate(@NonNull IGamePreferenceFactory factory, @NonNull SQLiteDatabase database, @NonNull Guid gameCreatorGuid, @Nullable Guid teamCreatorGuid, @NonNull Long gameId, @NonNull Long teamSeasonId) {
        GamePreference gamePreference;
        if (teamCreatorGuid != null) {
            gamePreference = getByGameAndTeamCreatorGuid(database, factory, gameCreatorGuid, teamCreatorGuid);
        } else {
            gamePreference = null;
        }
        // An existing row is returned as stored, and the given gameId and teamSeasonId are not
        // applied to it.
        if (gamePreference == null) {
            gamePreference = factory.makeGamePreference();
            gamePreference.gameId = gameId;
            gamePreference.gameCreatorGuid = gameCreatorGuid;
            gamePreference.TeamSeasonId = teamSeasonId;
            gamePreference.TeamCreatorGuid = teamCreatorGuid;
            // The subclass hook runs before the first save, so its values are included in what
            // insertOrUpdate writes.
            gamePreference.getOrCreateSpecific();
            gamePreference.insertOrUpdate(factory, database);
        }
        return (T) gamePreference;
    }

    @NonNull
    public Long insertOrUpdate(@NonNull IGamePreferenceFactory factory, @NonNull SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("gameId", this.gameId);
        contentValues.put("gameCreatorGuid", this.gameCreatorGuid.toString());
        contentValues.put("teamSeasonId", this.TeamSeasonId);
        contentValues.put("teamCreatorGuid", this.TeamCreatorGuid == null ? null : this.TeamCreatorGuid.toString());
        contentValues.put("periodLength", Integer.valueOf(this.periodLength));
        contentValues.put("overtimeLength", Integer.valueOf(this.overtimeLength));
        contentValues.put("sortByJersey", Integer.valueOf(this.sortByJersey ? 1 : 0));
        contentValues.put("showOpponentTotals", Integer.valueOf(this.showOpponentTotals ? 1 : 0));
        contentValues.put("useHalves", Integer.valueOf(this.useHalves ? 1 : 0));
        insertOrUpdateSpecifics(contentValues);
        // The id lookup is skipped for a null or non-positive id. With a team creator GUID the
        // code then falls back to the GUID pair, so saving an unsaved copy updates the matching
        // row instead of inserting a second one.
        GamePreference byId = getById(factory, database, this.id);
        if (byId == null && this.TeamCreatorGuid != null) {
            byId = getByGameAndTeamCreatorGuid(database, factory, this.gameCreatorGuid, this.TeamCreatorGuid);
        }
        if (byId == null) {
            if (!(database instanceof SQLiteDatabase)) {
                // insertOrThrow raises SQLException on failure rather than returning -1.
                this.id = Long.valueOf(database.insertOrThrow(DATABASE_TABLE_NAME, null, contentValues));
            } else {
                this.id = Long.valueOf(SQLiteInstrumentation.insertOrThrow(database, DATABASE_TABLE_NAME, null, contentValues));
            }
        } else {
            // Adopts the found row's key so the update targets that row and the caller sees its
            // id.
            this.id = byId.id;
            String[] stringArray = LogUtils.toStringArray(this.id);
            if (!(database instanceof SQLiteDatabase)) {
                database.update(DATABASE_TABLE_NAME, contentValues, "_id = ?", stringArray);
            } else {
                SQLiteInstrumentation.update(database, DATABASE_TABLE_NAME, contentValues, "_id = ?", stringArray);
            }
        }
        return this.id;
    }
}
