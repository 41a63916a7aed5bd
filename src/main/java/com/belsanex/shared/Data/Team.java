/*
 * Team record kept in the local teams table and synchronised with the API through the base class
 * push flow. Reads use SELECT_COLUMN_LIST: the first eleven columns are read here and the rest by
 * the base fillFromCursor. Lookups by local id, creator GUID and server team id each return a
 * filled Team or null. insertOrUpdate tries those three lookups in turn to find a row to update,
 * inserts otherwise, and keeps the row id in id. The nested command sends a Team to the API, and
 * overwriteFromResponse copies the server copy from a CreateTeamResponse back onto this object.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.MessageBuilder;
import app.network.RestMethods;
import app.helper.AndroidHelper;
import app.helper.LogUtils;

import com.belsanex.shared.enums.Gender;
import com.belsanex.shared.enums.Reason;
import com.belsanex.shared.enums.TeamLevel;
import com.belsanex.shared.enums.TeamType;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.util.Command;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Instrumented
public class Team extends SynchronizedObject<Long> {
    /**
     * Passed to pushToApi. Its argument must be a Team, since it is cast without a check. The
     * request uses the current device id, not the object's deviceId field.
     */
    public final class SendTeamCommand implements Command {
        @Override
        public ServiceResponse execute(Object syncCompatibleObject) throws ServiceCallException {
            return RestMethods.createTeam(AndroidHelper.getDeviceId(), (Team)syncCompatibleObject);
        }
    }
    public static final String TAG = "ds.sh.Data.Team";


    public static final String DATABASE_TABLE_NAME = "teams";
    /**
     * fillFromCursor below reads positions 0 to 10 and the base class reads 11 to 17, so
     * reordering or adding columns needs matching changes in both.
     */
    public static final String SELECT_COLUMN_LIST = "_id, teamId, sport, teamName, teamAcronym, " +
            "gender, reason, level, teamType, isMyTeam, logo, " +
            SynchronizedObject.SELECT_COLUMN_LIST;

    /**
     * Local SQLite row id; null until the team is loaded or saved.
     */
    public Long id;
    /**
     * Server-side id. getByTeamId treats null or 0 as not yet assigned.
     */
    public Long teamId;
    public String sport;
    public String teamName;
    public String teamAcronym;

    public Gender gender;
    public Reason reason;
    public TeamLevel level;
    public TeamType teamType;

    /**
     * Holds 1 for the user's own teams and 0 for opponents, matching the values bound in
     * getTeamIds. A null column reads back as 0.
     */
    public Integer isMyTeam;
    public String logo;

    public List<TeamSeason> Seasons;


    /**
     * Reads columns 0 to 10 and hands position 11 to the base class, which returns 18 for a cursor
     * read from 0. Columns read with the OrNull helpers may come back null, and isMyTeam falls
     * back to 0.
     */
    @Override
    public int fillFromCursor(final Cursor cursor, int startingPos) {
        if (cursor == null)
            throw new IllegalArgumentException("Database cursor can not be null.");
        if (cursor.isAfterLast() || cursor.isClosed())
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");
        if (startingPos < 0)
            throw new IllegalArgumentException(
                    "columnIndex must be a positive integer, and no more than 6 less then the " +
                            "maximum number of fields in the row.");
        int cursorPos = startingPos;

        // local _id
        this.id = DB.getLong(cursor, cursorPos);
        cursorPos++;
        // teamId
        this.teamId = DB.getLongOrNull(cursor, cursorPos);
        cursorPos++;
        // sport
        this.sport = DB.getStringOrNull(cursor, cursorPos);
        cursorPos++;
        // teamName
        this.teamName = DB.getString(cursor, cursorPos);
        cursorPos++;
        // teamAcronym
        this.teamAcronym = DB.getString(cursor, cursorPos);
        cursorPos++;
        // gender
        this.gender = Gender.getByDb(DB.getString(cursor, cursorPos));
        cursorPos++;
        // reason
        this.reason = Reason.getByEnumName(DB.getStringOrNull(cursor, cursorPos));
        cursorPos++;
        // level
        this.level = TeamLevel.getByDb(DB.getStringOrNull(cursor, cursorPos));
        cursorPos++;
        // teamType
        this.teamType = TeamType.getByDb(DB.getStringOrNull(cursor, cursorPos));
        cursorPos++;
        // isMyTeam
        this.isMyTeam = DB.getIntegerOrDefault(cursor, cursorPos,0);
        cursorPos++;
        // logo
        this.logo = DB.getStringOrNull(cursor, cursorPos);
        cursorPos++;

        return super.fillFromCursor(cursor, cursorPos);
    }

    /**
     * Stores the generated acronym on the object when teamAcronym is blank, so later reads and the
     * next save reuse it.
     */
    public String getTeamAcronymOrName() {
        if (LogUtils.isBlank(teamAcronym))
            teamAcronym = generateAcronymFromName(teamName);
        return teamAcronym;
    }

    /**
     * Returns null for a null GUID or when nothing matches. Only the first matching row is read,
     * and the cursor is closed before returning.
     */
    @Nullable
    static public Team getByCreatorGuid(@NonNull final SQLiteDatabase db, @Nullable Guid CreatorGuid) {
        if (CreatorGuid == null) {
            return null;
        } else {
            Team team = null;

            Cursor cursor = getByCreatorGuid(
                    db, DATABASE_TABLE_NAME, SELECT_COLUMN_LIST, CreatorGuid);
            if (cursor != null) {
                // Team exists in DB
                if (cursor.moveToFirst()) {
                    // Fill temporary object from cursor
                    team = new Team();
                    team.fillFromCursor(cursor, 0);
                }
                cursor.close();
            }
            return team;
        }
    }

    /**
     * Returns Team with specified local id
     *
     * @param db database instance
     * @param id  The local @link(id) to search for
     */
    @Nullable
    static public Team getById(@NonNull final SQLiteDatabase db, Long id) {
        // An id of zero or below is treated as unsaved and returns null without running a query.
        if (id == null || id <= 0) {
            return null;
        } else {
            Team team = null;

            // Select team where _id == id
            String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "_id = ?");
            String[] args = LogUtils.toStringArray(id);
            Cursor cursor = !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                    SQLiteInstrumentation.rawQuery(db,sql, args);

            if (cursor.moveToFirst()) {
                // Team exists in DB
                team = new Team();
                team.fillFromCursor(cursor, 0);
            }
            cursor.close();
            return team;
        }
    }

    /**
     * Returns Team with specified API 'TeamId'
     *
     * @param db        database instance
     * @param teamId    The server @link(teamId) to search for
     */
    @Nullable
    static public Team getByTeamId(@NonNull final SQLiteDatabase db, Long teamId) {
        // Only null and zero are treated as unassigned; a negative teamId is still looked up.
        if (teamId == null || teamId == 0L) {
            return null;
        } else {
            Team team = null;

            // Select team where teamId == teamId
            String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "teamId = ?");
            String[] args = LogUtils.toStringArray(teamId);
            Cursor cursor = !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                    SQLiteInstrumentation.rawQuery(db,sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Team exists in DB
                    team = new Team();
                    team.fillFromCursor(cursor, 0);
                }
                cursor.close();
            }
            return team;
        }
    }

    @NonNull
    public static Set<Long> getMyTeamIds(@NonNull final SQLiteDatabase db) {
        return getTeamIds(db, true);
    }

    /**
     * Returns every row still in the sync flow: submitted but not pushed, push in progress, or
     * failed. The list is empty when the cursor is null or has no rows. The finally block closes
     * the cursor even if filling a row throws.
     */
    public static List<Team> getNewOrModified(final SQLiteDatabase db) {
        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "submittedOn IS NOT NULL " +
                "OR postedOn IS NOT NULL OR erroredOn IS NOT NULL");
        Cursor cursor = !(db instanceof SQLiteDatabase)? db.rawQuery(sql, null) :
                SQLiteInstrumentation.rawQuery(db,sql, null);
        if (cursor == null)
            return new ArrayList<>(0);
        List<Team> teams = new ArrayList<>();
        try {
            if (!cursor.moveToFirst()) {
                return new ArrayList<>(0);
            }
            do {
                Team temp = new Team();
                temp.fillFromCursor(cursor, 0);
                teams.add(temp);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return teams;
    }

    @NonNull
    public static Set<Long> getOpponentTeamIds(@NonNull final SQLiteDatabase db) {
        return getTeamIds(db, false);
    }

    /**
     * Returns the server team ids of non-deleted teams: own teams when getMyTeams is true,
     * opponents otherwise. The Set collapses duplicates and is empty, not null, when nothing
     * matches.
     */
    @NonNull
    public static Set<Long> getTeamIds(@NonNull final SQLiteDatabase db, boolean getMyTeams) {
        Set<Long> teamIds = new HashSet<>();
        String sql = DB.buildSimpleSql("teamId",
                Team.DATABASE_TABLE_NAME, "isMyTeam = ? AND deletedOn IS NULL");
        String[] args = LogUtils.toStringArray(getMyTeams ? "1" : "0");
        Cursor cursor = !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    teamIds.add(DB.getLong(cursor,0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return teamIds;
    }

    /**
     * Returns whether there are any active school teams tied to user
     *
     * @return true if school team exists
     */
    static public boolean userHasAnySchoolTeams(final SQLiteDatabase db) {
        // Only the row count matters, so a single column is selected and any count of one or more
        // returns true.
        String sql = DB.buildSimpleSql("teamType", Team.DATABASE_TABLE_NAME,
                "deletedOn IS NULL AND isMyTeam = ? AND teamType = ?");
        String[] args = LogUtils.toStringArray(new String[] {"1", TeamType.School.getDbValue()});
        Cursor cursor = !(db instanceof SQLiteDatabase)? db.rawQuery(sql, args) :
                SQLiteInstrumentation.rawQuery(db,sql, args);
        try {
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Examples: "North Valley High School" gives NVH, "Blue Hawks" gives BH, "Eagles" gives EAG
     * and "Al" gives AL, while blank input gives an empty string. Trimming and splitting on runs
     * of whitespace keep extra spaces from producing empty words.
     */
    @NonNull
    static public String generateAcronymFromName(String teamName) {
        if (LogUtils.isBlank(teamName))
            return "";
        // Initials of the first three words (or two, if only two);
        // a single word gives its first three letters
        StringBuilder acronym = new StringBuilder();
        String[] words = teamName.trim().split("\\s+");
        if (words.length > 2) {
            acronym.append(words[0].substring(0,1));
            acronym.append(words[1].charAt(0));
            acronym.append(words[2].charAt(0));
        } else if (words.length > 1) {
            acronym.append(words[0].substring(0,1));
            acronym.append(words[1].charAt(0));
        } else {
            acronym.append(words[0].length() > 2? words[0].substring(0,3) : words[0]);
        }
        // Locale.US keeps the uppercasing the same whatever the device locale, for example for the
        // letter i under Turkish rules.
        return acronym.toString().toUpperCase(Locale.US);
    }


    /**
     * Finds the row to update by local id, then creator GUID, then server teamId. A team that
     * arrives without a local id therefore updates its existing row instead of adding a duplicate.
     * Returns the local row id whether it inserts or updates.
     */
    @Override
    public Long insertOrUpdate(@NonNull final SQLiteDatabase db) {
        // Create ContentValues object
        ContentValues values = new ContentValues();

        super.insertOrUpdate(values);

        values.put("teamId", teamId);
        values.put("sport", sport);
        values.put("teamName", teamName);
        // A blank acronym is generated and also stored on the object, so the object and the row
        // agree.
        if (LogUtils.isBlank(teamAcronym)) {
            teamAcronym = generateAcronymFromName(teamName);
        }
        values.put("teamAcronym", teamAcronym);
        // gender, level and teamType must be non-null at this point; only reason is written as
        // null when absent.
        values.put("gender", gender.toString());
        values.put("reason", reason == null ? null : reason.toString());
        values.put("level", level.toString());
        values.put("teamType", teamType.toString());
        values.put("isMyTeam", isMyTeam);
        values.put("logo", logo);

        Team sqlValue = getById(db, this.id);

        if (sqlValue == null) {
            sqlValue = getByCreatorGuid(db, this.CreatorGuid);
        }

        if (sqlValue == null) {
            sqlValue = getByTeamId(db, this.teamId);
        }

        // insertOrThrow raises SQLException on failure instead of returning -1, so id is set only
        // to a real row id.
        if (sqlValue == null) {
            // Insert into DB
            this.id = !(db instanceof SQLiteDatabase)? db.insertOrThrow(DATABASE_TABLE_NAME, null, values) :
                    SQLiteInstrumentation.insertOrThrow(db,DATABASE_TABLE_NAME, null, values);
        } else {
            // Takes the found row's id, so a match by GUID or teamId updates that row and the
            // object learns its local id.
            this.id = sqlValue.id;
            // Update into DB
            String whereClause = "_id = ?";
            String[] args = LogUtils.toStringArray(this.id);
            if(!(db instanceof SQLiteDatabase))
                db.update(DATABASE_TABLE_NAME, values, whereClause, args);
            else
                SQLiteInstrumentation.update(db,DATABASE_TABLE_NAME, values, whereClause, args);
        }

        return this.id;
    }

    @Override
    public String toString() {
        // Locale.US keeps the %d output in ASCII digits.
        return String.format(Locale.US,
                "Team: { teamId: %d, teamName: %s CreatorGuid: %s} ", teamId, teamName, CreatorGuid);
    }

    /**
     * Only a CreateTeamResponse is applied. Any other type is logged and ignored, leaving the
     * object unchanged, while null throws.
     */
    @Override
    public void overwriteFromResponse(final IServiceResponse serviceResponse) {
        if (serviceResponse == null) {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        } else if (serviceResponse instanceof CreateTeamResponse) {
            CreateTeamResponse response = (CreateTeamResponse) serviceResponse;
            // The team nested in the response is copied onto this object through the Team overload
            // below.
            overwriteFromResponse(response.Team.team);
        } else {
            Log.e(TAG, MessageBuilder.start("overwriteFromResponse(ServiceResponse) Unknown response class type: ")
                    .append(serviceResponse.getClass().getName()).toString());
        }
    }

    /**
     * Copies every API-facing field but keeps the local id, so the save that follows in pushToApi
     * still targets this row.
     */
    public void overwriteFromResponse(final Team response) {
        super.overwriteFromResponse(response);
        this.teamId = response.teamId;
        this.sport = response.sport;
        this.teamName = response.teamName;

        this.teamAcronym = response.teamAcronym;

        this.gender = response.gender;
        this.reason = response.reason;
        this.level = response.level;

        this.teamType = response.teamType;

        this.isMyTeam = response.isMyTeam;
        this.logo = response.logo;

        // Fill a missing acronym from the team name
        if (LogUtils.isBlank(this.teamAcronym))
            this.teamAcronym = generateAcronymFromName(this.teamName);
    }


}
