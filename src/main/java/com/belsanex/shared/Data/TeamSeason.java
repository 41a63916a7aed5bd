/*
 * Reads and writes team-season rows in the team_seasons SQLite table, and links each season to its
 * team. Single lookups work by local _id, by creator guid or by global teamSeasonId. Each one
 * fills an object with fillFromCursor and then calls getTeam to attach the Team and copy its name
 * and acronym. insertOrUpdate searches by those same three keys in turn, then either inserts a new
 * row or updates the one it found. List queries join the teams table on the team creator guid, and
 * equality and hashing rest on the creator guid alone.
 */
package com.belsanex.shared.Data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.MessageBuilder;
import app.helper.LogUtils;

import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Instrumented
public class TeamSeason extends SynchronizedObject<Long>
{
    public static final String TAG = "ds.sh.Data.TeamSeason";
    public static final String DATABASE_TABLE_NAME = "team_seasons";
    /**
     * Read by getTeam only when the season has no local teamId.
     */
    public static final String LEGACY_DATABASE_TABLE_NAME = "legacy_teams";

    /**
     * Order must match fillFromCursor: the first 14 columns (_id through revoked) are read here,
     * and the rest, from creatorGuid on, are left to the superclass starting at index 14.
     */
    public static final String SELECT_COLUMN_LIST =
        "_id, teamSeasonId, seasonYear, seasonName, teamId, teamCreatorGuid, " +
        "teamName, teamAcronym, seasonActiveStartDTTM, seasonActiveEndDTTM, seasonStartDTTM, seasonEndDTTM, " +
        "lastPlayerSync, revoked, creatorGuid, updatedOn, createdOn, " +
        "submittedOn, postedOn, erroredOn, deletedOn";

    /**
     * Projection handed to Team.fillFromCursor when a team is loaded from the legacy table.
     */
    public static final String LEGACY_SELECT_COLUMN_LIST =
        "_id, teamName, teamAcronym, teamSeasonId, isMyTeam, sport, level, " +
        "creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, deletedOn";

    /**
     * The record's local id.
     */
    public Long id;

    /**
     * Global season id; lookups treat null or values of zero or less as absent and return null
     * without querying.
     */
    public Long teamSeasonId;

    /**
     * The year of the season.
     */
    public Integer seasonYear;

    /**
     * A friendly name a user has assigned to a season. Like "Fall Season", or "Spring League", etc.
     */
    public String seasonName;

    /**
     * Dates are stored as epoch milliseconds; a null date stays null in the row.
     */
    public Date seasonActiveStartDTTM;
    public Date seasonActiveEndDTTM;

    public Date seasonStartDTTM;
    public Date seasonEndDTTM;


    /**
     * The local value that can be used to look up the related team.
     */
    public Long teamId;

    /**
     * Matched against teams.CreatorGuid in the list query, and used by getTeam as a fallback when
     * lookup by teamId finds nothing.
     */
    public Guid teamCreatorGuid;

    /**
     * Cached copy of the team's name; read as "" when the column is null, and replaced by getTeam
     * whenever a team with a name or acronym is found.
     */
    public String teamName;
    public String teamAcronym;

    /**
     * 0 when unset; insertOrUpdate also stores a null here as 0.
     */
    public Integer revoked;

    /**
     * Not persisted; set only by getTeam, which may leave it null.
     */
    public Team team;

    /**
     * Date the lastPlayerSync record for this team season set was last updated.
     */
    public Date lastPlayerSync;

    /**
     * Used by the lookups, which then populate the object through fillFromCursor.
     */
    public TeamSeason() { }

    /**
     * Starts a season tied to a team, with revoked set to 0; the season ids stay null until
     * assigned.
     */
    public TeamSeason(Long teamId, Guid teamCreatorGuid)
    {
        this.teamId = teamId;
        this.teamCreatorGuid = teamCreatorGuid;
        this.revoked = 0;
    }

    /**
     * Returns the first row whose global teamSeasonId matches, with its team attached, or null
     * when nothing matches.
     */
    public static TeamSeason get(SQLiteDatabase db, Long globalTeamSeasonId)
    {
        if(globalTeamSeasonId == null || globalTeamSeasonId <= 0) return null;

        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "teamSeasonId = ?");
        Cursor c = db instanceof SQLiteDatabase ?
            SQLiteInstrumentation.rawQuery(db, sql, LogUtils.toStringArray(globalTeamSeasonId)) :
            db.rawQuery(sql, LogUtils.toStringArray(globalTeamSeasonId));
        TeamSeason season = null;

        // An empty result leaves moveToFirst false, so null is returned.
        if (c.moveToFirst())
        {
            season = new TeamSeason();
            season.fillFromCursor(c, 0);
            season.getTeam(db);
        }

        c.close();
        return season;
    }


    /**
     * Passing null to getTeams drops the isMyTeam filter, so seasons for all teams are returned;
     * the order comes from the HashSet, not from the query.
     */
    public static List<TeamSeason> getAll(SQLiteDatabase db)
    {
        return new ArrayList<>(TeamSeason.getTeams(db, null));
    }

    @Override
    public int fillFromCursor(Cursor c, int startingIndex)
    {
        if(c == null)
            throw new IllegalArgumentException("Database cursor can not be null.");

        if(c.isAfterLast() || c.isClosed())
            throw new IllegalArgumentException("Database cursor not on active row or is not open.");

        // The cursor is validated before reading so a bad position fails with a clear message
        // instead of a column error.
        if(startingIndex < 0)
            throw new IllegalArgumentException("columnIndex must be a positive integer, and no more than 6 less then the maximum number of fields in the row.");

        // Each read advances index, so adding a column means adding it at the same place in
        // SELECT_COLUMN_LIST.
        int index = startingIndex;

        this.id = c.getLong(index++);
        this.teamSeasonId = DB.getLongOrNull(c, index++);
        this.seasonYear = DB.getIntegerOrNull(c, index++);
        this.seasonName = DB.getStringOrNull(c, index++);

        this.teamId = DB.getLongOrNull(c, index++);
        this.teamCreatorGuid = DB.getGuidOrNull(c, index++);
        this.teamName = DB.getStringOrDefault(c, index++, "");
        this.teamAcronym = DB.getStringOrDefault(c, index++, "");

        this.seasonActiveStartDTTM = DB.getDateOrNull(c, index++);
        this.seasonActiveEndDTTM = DB.getDateOrNull(c, index++);

        this.seasonStartDTTM = DB.getDateOrNull(c, index++);
        this.seasonEndDTTM = DB.getDateOrNull(c, index++);

        this.lastPlayerSync = DB.getDateOrNull(c, index++);
        this.revoked = DB.getIntegerOrDefault(c, index++, 0);

        // Starting at 0, the superclass receives index 14, the creatorGuid column, and its return
        // value is passed back.
        return super.fillFromCursor(c, index);
    }


    @Override
    public Long insertOrUpdate(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        // The superclass adds its own shared columns to cv before the season columns are added.
        super.insertOrUpdate(cv);

        cv.put("teamSeasonId", this.teamSeasonId);
        cv.put("seasonYear", this.seasonYear);
        cv.put("seasonName", this.seasonName);

        cv.put("teamId", this.teamId);
        // A missing team creator guid is stored as null.
        cv.put("teamCreatorGuid", this.teamCreatorGuid == null ? null : this.teamCreatorGuid.toString());
        cv.put("teamName", this.teamName);
        cv.put("teamAcronym", this.teamAcronym);

        cv.put("seasonActiveStartDTTM", this.seasonActiveStartDTTM == null ? null : this.seasonActiveStartDTTM.getTime());
        cv.put("seasonActiveEndDTTM", this.seasonActiveEndDTTM == null ? null : this.seasonActiveEndDTTM.getTime());

        cv.put("seasonStartDTTM", this.seasonStartDTTM == null ? null : this.seasonStartDTTM.getTime());
        cv.put("seasonEndDTTM", this.seasonEndDTTM == null ? null : this.seasonEndDTTM.getTime());

        cv.put("lastPlayerSync", this.lastPlayerSync == null ? null : this.lastPlayerSync.getTime());
        cv.put("revoked", this.revoked == null ? 0 : this.revoked);

        TeamSeason local = null;

        // Keys are tried in this order: local id, then creator guid, then global teamSeasonId. The
        // first match wins, so a record known by any of them is updated rather than duplicated.
        if(local == null) local = TeamSeason.getById(db, this.id);
        if(local == null) local = TeamSeason.getByCreatorGuid(db, this.CreatorGuid);
        if(local == null) local = TeamSeason.get(db, this.teamSeasonId);

        if(local == null)
        {
            // insertOrThrow raises an SQLException on failure instead of returning -1, and the new
            // row id becomes this.id.
            this.id = db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.insertOrThrow(db, DATABASE_TABLE_NAME, null, cv) :
                db.insertOrThrow(DATABASE_TABLE_NAME, null, cv);
        }
        else
        {
            // Takes over the existing row's id so the update below targets it and later saves
            // reuse it.
            this.id = local.id;

            String[] args = LogUtils.toStringArray(this.id);

            if (db instanceof SQLiteDatabase)
                SQLiteInstrumentation.update(db, DATABASE_TABLE_NAME, cv, "_id = ?", args);
            else
                db.update(DATABASE_TABLE_NAME, cv, "_id = ?", args);
        }

        // The team is refreshed after the write, so teamName and teamAcronym in memory can differ
        // from the values just stored.
        this.getTeam(db);

        return this.id;
    }

    /**
     * Update this season from the response.
     * @param response The response object.
     */
    @Override
    public void overwriteFromResponse(IServiceResponse response)
    {
        // A null response is logged and rejected; only CreateTeamResponse is applied, and any
        // other type is logged and ignored without throwing.
        if(response == null)
        {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) null response parameter");
            throw new IllegalArgumentException("response can not be null.");
        }

        if(response instanceof CreateTeamResponse)
        {
            CreateTeamResponse r = (CreateTeamResponse)response;
            // The response's Team member is passed to the matching overwriteFromResponse overload.
            this.overwriteFromResponse(r.Team);
        }
        else
        {
            Log.e(TAG, "overwriteFromResponse(ServiceResponse) Unknown response class type: " + response.getClass().getName());
        }
    }


    /**
     * With no teamId (null or 0), the team is read from the legacy table by teamSeasonId.
     * Otherwise it is looked up by teamId, then by teamCreatorGuid if that finds nothing.
     */
    private void getTeam(SQLiteDatabase db)
    {
        if(this.teamId == null || this.teamId == 0)
        {
            String sql = DB.buildSimpleSql(LEGACY_SELECT_COLUMN_LIST, LEGACY_DATABASE_TABLE_NAME, "teamSeasonId = ?");
            Cursor c = db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.rawQuery(db, sql, LogUtils.toStringArray(this.teamSeasonId)) :
                db.rawQuery(sql, LogUtils.toStringArray(this.teamSeasonId));

            if (c.moveToFirst())
            {
                this.team = new Team();
                this.team.fillFromCursor(c, 0);
            }
            else
            {
                // Clears any team held from an earlier call, so a failed lookup never leaves a
                // stale team.
                this.team = null;
            }

            c.close();
        }
        else
        {
            this.team = Team.getByTeamId(db, this.teamId);
            if (this.team == null && this.teamCreatorGuid != null)
            {
                this.team = Team.getByCreatorGuid(db, this.teamCreatorGuid);
            }
        }

        // Name and acronym are copied only if a team was found and at least one of the two is
        // non-empty; otherwise the cached values are kept and a warning is logged.
        if (this.team == null || (LogUtils.isEmpty(this.team.teamName) && LogUtils.isEmpty(this.team.teamAcronym)))
        {
            Log.w(TAG, "Team could not be loaded for season " + this);
        }
        else
        {
            this.teamName = this.team.teamName;
            this.teamAcronym = this.team.teamAcronym;
        }
    }

    /**
     * Returns true if any season row has a null or non-positive teamId, or an empty
     * teamCreatorGuid string.
     */
    public static boolean isAnySeasonsMissingTeams(SQLiteDatabase db)
    {
        if(db == null)
            throw new IllegalArgumentException("Database can not be null.");

        String sql = MessageBuilder.concat(
            "SELECT _id FROM ", DATABASE_TABLE_NAME, " WHERE teamId IS NULL OR teamId < 1 OR teamCreatorGuid = ''"
        );

        // The count is read inside try so the cursor is closed even if reading it throws.
        Cursor c = SQLiteInstrumentation.rawQuery(db, sql, new String[0]);

        boolean missing = false;

        try
        {
            missing = c.getCount() > 0;
            if(missing) Log.w(TAG, "Some seasons were found that do not have an associated team yet.");
        }
        finally
        {
            c.close();
        }

        return missing;
    }



    /**
     * Override the local values from the given object
     * @param object The object to copy values from.
     */
    public void overwriteFromResponse(TeamSeason object)
    {
        // Copies only season identity, name and date fields; the local id, the team link fields,
        // revoked and lastPlayerSync keep their local values.
        super.overwriteFromResponse(object);

        this.teamSeasonId = object.teamSeasonId;
        this.seasonYear = object.seasonYear;
        this.seasonName = object.seasonName;
        this.seasonActiveStartDTTM = object.seasonActiveStartDTTM;
        this.seasonActiveEndDTTM = object.seasonActiveEndDTTM;
        this.seasonStartDTTM = object.seasonStartDTTM;
        this.seasonEndDTTM = object.seasonEndDTTM;
    }

    /**
     * Two seasons are equal when their creator guids match. If both guids are null they are equal
     * only when they are the same instance, and if only one is null they are unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof TeamSeason)) { return false; }

        TeamSeason ts = (TeamSeason)obj;

        if (this.CreatorGuid == null && ts.CreatorGuid != null) return false;
        else if(this.CreatorGuid == null && ts.CreatorGuid == null) return this == ts;
        else return this.CreatorGuid != null && this.CreatorGuid.equals(ts.CreatorGuid);
    }


    @Override
    public int hashCode()
    {
        int hash = -11;
        // A null guid hashes to 0, which stays consistent with equals because such objects equal
        // only themselves.
        return this.CreatorGuid == null ? 0 : this.CreatorGuid.hashCode() * hash;
    }


    /**
     * A null guid returns null without a query; the cursor comes from the superclass helper, and a
     * null cursor also yields null.
     */
    public static TeamSeason getByCreatorGuid(SQLiteDatabase db, Guid CreatorGuid)
    {
        if (CreatorGuid == null) return null;
        Cursor c = SynchronizedObject.getByCreatorGuid(db, DATABASE_TABLE_NAME, SELECT_COLUMN_LIST, CreatorGuid);
        TeamSeason season = null;

        if (c != null)
        {
            if (c.moveToFirst())
            {
                season = new TeamSeason();
                season.fillFromCursor(c, 0);
                season.getTeam(db);
            }

            c.close();
        }

        return season;
    }

    /**
     * Looks up by local row id; ids of zero or less return null without querying.
     */
    public static TeamSeason getById(SQLiteDatabase db, Long id)
    {
        if(id == null || id <= 0) return null;
        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "_id = ?");

        Cursor c = db instanceof SQLiteDatabase ?
            SQLiteInstrumentation.rawQuery(db, sql, LogUtils.toStringArray(id)) :
            db.rawQuery(sql, LogUtils.toStringArray(id));

        TeamSeason season = null;

        if (c.moveToFirst())
        {
            season = new TeamSeason();
            season.fillFromCursor(c, 0);
            season.getTeam(db);
        }

        c.close();
        return season;
    }

    /**
     * Returns only seasons whose team has isMyTeam = 1.
     */
    public static Set<TeamSeason> getMyTeams(SQLiteDatabase db)
    {
        return getTeams(db, true);
    }

    /**
     * Returns the first season with this global id, with its team attached, or null.
     */
    public static TeamSeason getByTeamSeasonId(SQLiteDatabase db, Long teamSeasonId)
    {
        if(teamSeasonId == null || teamSeasonId <= 0) return null;
        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "teamSeasonId = ?");

        Cursor c = db instanceof SQLiteDatabase ?
            SQLiteInstrumentation.rawQuery(db, sql, LogUtils.toStringArray(teamSeasonId)) :
            db.rawQuery(sql, LogUtils.toStringArray(teamSeasonId));

        TeamSeason season = null;

        if(c != null)
        {
            if (c.moveToFirst())
            {
                season = new TeamSeason();
                season.fillFromCursor(c, 0);
                season.getTeam(db);
            }

            c.close();
        }

        return season;
    }

    /**
     * Selects every team_seasons column, qualified by table name, plus formalTeamName and teamLogo
     * from the joined teams row. Rows whose season or team is marked deleted are excluded. A null
     * seasonYear with teamName "Hawks" gives formalTeamName " Hawks".
     */
    @NonNull
    public static Cursor getTeamSeasonsListCursor(@NonNull SQLiteDatabase db, Boolean isMyTeam,
                                                  @Nullable String teamGender)
    {
        String teamsTable = "teams";
        String sql;
        // The gender filter is added only for a non-empty value.
        boolean hasGenderArg = !LogUtils.isEmpty(teamGender);

        StringBuilder builder = new StringBuilder("SELECT ")
            .append(
                DB.getQualifiedColumnList(
                    TeamSeason.DATABASE_TABLE_NAME,
                    TeamSeason.SELECT_COLUMN_LIST)
            )
            .append(", IFNULL(seasonYear, '') || ' ' || ")
            .append(teamsTable).append(".teamName AS formalTeamName, ")
            .append(teamsTable).append(".logo AS teamLogo")
            .append(" FROM ")
            .append(teamsTable)
            .append(" LEFT JOIN ").append(TeamSeason.DATABASE_TABLE_NAME)
            .append(" ON (").append(teamsTable).append(".CreatorGuid = ")
            .append(TeamSeason.DATABASE_TABLE_NAME).append(".teamCreatorGuid)")
            .append(" WHERE ").append(TeamSeason.DATABASE_TABLE_NAME).append(".deletedOn IS NULL AND ")
            .append(teamsTable).append(".deletedOn IS NULL");

        if(hasGenderArg)
        {
            // Gender is bound as a parameter, while isMyTeam below is written into the SQL as the
            // literal 1 or 0; a null isMyTeam applies no filter.
            builder.append(" AND ").append(teamsTable).append(".gender = ?");
        }

        if(isMyTeam != null)
        {
            builder.append(" AND ").append(teamsTable).append(".isMyTeam = ")
                .append(isMyTeam ? "1" : "0");
        }

        // Newest seasons come first.
        builder.append(" ORDER BY ")
            .append(TeamSeason.DATABASE_TABLE_NAME).append(".createdOn DESC");

        sql = builder.toString();

        // An argument array is passed only when the gender placeholder exists, because the bound
        // values must match the placeholders.
        if(hasGenderArg)
        {
            return db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.rawQuery(
                    db,
                    sql,
                    LogUtils.toStringArray(teamGender)
                ) :
                db.rawQuery(sql, LogUtils.toStringArray(teamGender));
        }
        else
        {
            return db instanceof SQLiteDatabase ?
                SQLiteInstrumentation.rawQuery(
                    db,
                    sql,
                    null
                ) :
                db.rawQuery(sql, null);
        }
    }


    /**
     * Builds each season and attaches its team. The HashSet merges seasons that share a creator
     * guid, and it drops the query's order.
     */
    public static Set<TeamSeason> getTeams(SQLiteDatabase db, Boolean isMyTeam)
    {
        Set<TeamSeason> result = new HashSet<TeamSeason>();
        // No gender filter is applied here.
        Cursor c = getTeamSeasonsListCursor(db, isMyTeam, null);

        if(c.moveToFirst()) do
        {
            TeamSeason ts = new TeamSeason();
            ts.fillFromCursor(c, 0);
            ts.getTeam(db);
            result.add(ts);
        }while(c.moveToNext());

        c.close();
        return result;
    }

    /**
     * Returns seasons with any of submittedOn, postedOn or erroredOn set, each with its team
     * attached.
     */
    public static List<TeamSeason> getNewOrModified(SQLiteDatabase db)
    {
        String sql = DB.buildSimpleSql(SELECT_COLUMN_LIST, DATABASE_TABLE_NAME, "submittedOn IS NOT NULL OR postedOn IS NOT NULL OR erroredOn IS NOT NULL");

        Cursor c = db instanceof SQLiteDatabase ?
            SQLiteInstrumentation.rawQuery(db, sql, null) :
            db.rawQuery(sql, null);

        // A null cursor yields an empty list rather than an exception.
        if(c == null) return new ArrayList<TeamSeason>(0);
        c.moveToFirst();

        // The loop runs getCount times, advancing after each row, and the list is sized to match.
        int count = c.getCount();
        List<TeamSeason> result = new ArrayList<TeamSeason>(count);

        for(int i = 0; i < count; i++)
        {
            TeamSeason ts = new TeamSeason();
            ts.fillFromCursor(c, 0);
            ts.getTeam(db);
            result.add(ts);
            c.moveToNext();
        }

        c.close();
        return result;
    }


    @Override
    public String toString()
    {
        // Used in getTeam's warning when a team cannot be loaded.
        return String.format(
            Locale.US,
            "TeamSeason: { teamSeasonId: %d, teamId: %s, team: %s CreatorGuid: %s} ",
            this.teamSeasonId,
            this.teamId == null ? "null" : this.teamId.toString(),
            this.teamName,
            this.CreatorGuid
        );
    }

    /**
     * Returns a team's players for one contest. The teamSeasonId guid is bound to
     * p.teamCreatorGuid, and contest_players is left-joined by contestGuid, so a contest jersey
     * number takes priority over the player's own.
     */
    public static Cursor getTeamGameRosterInfoCursor(
        SQLiteDatabase db,
        Guid teamSeasonId,
        Guid contestGuid,
        GamePreference preferences
    ){
        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT DISTINCT p._id AS _id, COALESCE(cp.jersey, p.jerseyNumber) AS jersey, ");
        sql.append("cp._id AS contestPlayer_id, ");
        sql.append("p.firstName AS firstName, ");
        sql.append("p.lastName AS lastName, ");
        sql.append("p.creatorGuid AS creatorGuid ");
        sql.append("FROM ").append("players").append(" p ");
        sql.append("LEFT JOIN ").append("contest_players").append(" cp ON cp.playerCreatorGuid = p.creatorGuid AND cp.gameCreatorGuid = ? ");
        sql.append("WHERE p.teamCreatorGuid = ? AND deletedOn IS NULL ");
        sql.append("ORDER BY ");

        // preferences must be non-null. A jersey sort casts to INTEGER so that 9 comes before 10;
        // otherwise players are ordered by last name, then first name.
        if(preferences.sortByJersey)
        {
            sql.append(" CAST(COALESCE(cp.jersey, p.jerseyNumber) AS INTEGER) ");
        }
        else
        {
            sql.append(" p.lastName ASC, p.firstName ASC ");
        }

        String cSql = sql.toString();
        // Order must follow the placeholders: contestGuid for the join comes first, then the team
        // guid for the WHERE clause.
        String[] args = LogUtils.toStringArray(contestGuid, teamSeasonId);

        return db instanceof SQLiteDatabase ? SQLiteInstrumentation.rawQuery(db, cSql, args) : db.rawQuery(cSql, args);
    }
}
