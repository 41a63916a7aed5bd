/*
 * Builds lists of player entries for a football game roster from the local SQLite database.
 * getRecent assembles raw SQL that joins events, players and contest_players, picks the event
 * column by player role, and maps each row to an immutable item. getTeamGameRoster reads a team's
 * player cursor and sorts the items by the digits in each jersey. Both methods close their cursor
 * in a finally block, and toString renders one item for display.
 */
package com.belsanex.football.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.LogUtils;

import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Instrumented
public class GameRosterItem {

    public static final String TAG = "ds.fb.GameRosterItem";

    public final Long playerId;
    public final Guid playerCreatorGuid;
    public final String jersey;
    public final String name;
    public final Guid teamCreatorGuid;


    public GameRosterItem (Long playerId, Guid playerCreatorGuid, String jersey, String name, Guid teamCreatorGuid) {
        this.playerId = playerId;
        this.playerCreatorGuid = playerCreatorGuid;
        this.jersey = jersey;
        this.name = name;
        this.teamCreatorGuid = teamCreatorGuid;
    }

    /**
     * Throws IllegalArgumentException on any null argument or a negative maxPlayers. Rows come
     * back in the query's order, not sorted by jersey.
     */
    public static List<GameRosterItem> getRecent(SQLiteDatabase database, Guid gameCreatorGuid, Guid contestCreatorGuid, FootballPlayerType footballPlayerType, int maxPlayers) {
        if (database == null || gameCreatorGuid == null || contestCreatorGuid == null || footballPlayerType == null || maxPlayers < 0) {
            throw new IllegalArgumentException();
        }
        List<GameRosterItem> result;

        // A None role or a zero limit returns an empty list without touching the database.
        if (FootballPlayerType.None.equals(footballPlayerType) || 0 == maxPlayers ) {
            result = new ArrayList<>(0);
        } else {

            StringBuilder sb = new StringBuilder();
            // IFNULL turns missing jersey and name columns into empty strings. DISTINCT collapses
            // a player who appears in several matching events into one row.
            sb.append("SELECT DISTINCT p.playerId, p.creatorGuid, IFNULL(p.jerseyNumber, '') AS jersey, IFNULL(p.firstName, '') AS firstName, IFNULL(p.lastName, '') AS lastName, p.teamCreatorGuid ")
                .append(" FROM ").append("events").append(" fp")
                .append(" JOIN  ").append("players").append(" p")
                .append(" ON");
            // join the player on the event column that matches the requested role
            switch (footballPlayerType) {
                case Runner:
                    sb.append(" p.creatorGuid = fp.runnerCreatorGuid ");
                    break;
                case Receiver:
                    sb.append(" p.creatorGuid = fp.receiverCreatorGuid ");
                    break;
                case Passer:
                    sb.append(" p.creatorGuid = fp.passerCreatorGuid ");
                    break;
                case Kicker:
                    sb.append(" p.creatorGuid = fp.kickerCreatorGuid ");
                    break;
                case Tackler:
                    sb.append(" p.creatorGuid = fp.tacklerCreatorGuid ");
                    break;
                default:
                    Log.e(TAG, "Unexpected FootballPlayerType: " + footballPlayerType);
                    break;
            }
            // Descending play number puts the latest plays first. LIMIT takes maxPlayers as a
            // literal, so with 5 at most five rows return.
            sb.append(" JOIN contest_players cp ON cp.playerCreatorGuid = p.creatorGuid ")
                .append(" WHERE fp.gameCreatorGuid = ? AND cp.gameCreatorGuid = ? ")
                .append(" AND p.teamCreatorGuid = ?")
                .append(" ORDER BY fp.playNumberInGame DESC LIMIT ")
                .append(maxPlayers);

            GameRosterItem tmpItem;
            List<GameRosterItem> tempArrayList = new ArrayList<>();
            // The three values fill the three ? placeholders in order of appearance.
            String[] selectionArgs = LogUtils.toStringArray(new Guid[]{
                gameCreatorGuid, gameCreatorGuid, contestCreatorGuid
            });
            Cursor jerseyCursor = SQLiteInstrumentation.rawQuery(database, sb.toString(), selectionArgs);
            try {
                if (jerseyCursor.moveToFirst()) {
                    // colIdx walks the six selected columns, 0 through 5, and is reset after each
                    // row so every row starts at column 0.
                    int colIdx = 0;
                    do {
                        tmpItem = new GameRosterItem(
                            DB.getLongOrNull(jerseyCursor, colIdx++),
                            DB.getGuid(jerseyCursor, colIdx++),
                            DB.getStringOrDefault(jerseyCursor, colIdx++, ""),
                            DB.getStringOrDefault(jerseyCursor, colIdx++, "") + " " + DB.getStringOrDefault(jerseyCursor, colIdx++, ""),
                            DB.getGuid(jerseyCursor, colIdx)
                        );
                        tempArrayList.add(tmpItem);
                        colIdx = 0;
                    } while (jerseyCursor.moveToNext());
                }
            } finally {
                jerseyCursor.close();
            }
            result = tempArrayList;
        }
        return result;
    }

    public static List<GameRosterItem> getTeamGameRoster(@NonNull SQLiteDatabase database, @NonNull Guid teamCreatorGuid) {
        List<GameRosterItem> tempArrayList;
        // Reads positions 1 through 5 of this cursor as guid, jersey, first name, last name and
        // player id. The team guid is taken from the argument instead.
        Cursor teamPlayersCursor = com.belsanex.shared.Data.Player.getTeamPlayerListCursor(
            database, teamCreatorGuid
        );

        GameRosterItem tmpItem;

        tempArrayList = new ArrayList<>();
        try {
            if (teamPlayersCursor.moveToFirst()) {
                do {
                    tmpItem = new GameRosterItem(
                            DB.getLongOrNull(teamPlayersCursor, 5),
                            DB.getGuid(teamPlayersCursor, 1),
                            DB.getStringOrDefault(teamPlayersCursor, 2, ""),
                            DB.getStringOrDefault(teamPlayersCursor, 3, "") + " " + DB.getStringOrDefault(teamPlayersCursor, 4, ""),
                            teamCreatorGuid
                    );
                    tempArrayList.add(tmpItem);
                } while (teamPlayersCursor.moveToNext());
            }
        } finally {
            teamPlayersCursor.close();
        }
        // Orders by the numeric part of the jersey, with entries lacking digits placed before all
        // numbered ones.
        Collections.sort(tempArrayList, (o1, o2) -> {
            int result = 0;
            // Strips every non-digit, so "#7a" becomes "7" and "AB" becomes empty.
            String number1 = o1.jersey.replaceAll("[^\\d]", "");
            String number2 = o2.jersey.replaceAll("[^\\d]", "");
            if (LogUtils.isBlank(o1.jersey) || LogUtils.isBlank(number1)) {
                // Two entries without digits compare equal. Otherwise the one without digits sorts
                // first.
                result = (LogUtils.isBlank(o2.jersey) || LogUtils.isBlank(number2)) ? 0 : -1;
            } else if (LogUtils.isBlank(o2.jersey) || LogUtils.isBlank(number2)) {
                result = 1;
            } else {
                // parseInt throws for digit strings too large for an int, and such a pair is then
                // treated as equal.
                try {
                    int oneValue = Integer.parseInt(number1);
                    int twoValue = Integer.parseInt(number2);
                    // Both values are non-negative, so the subtraction cannot overflow. For
                    // jerseys "7" and "12", 7 - 12 = -5, which puts 7 first.
                    result = oneValue - twoValue;
                } catch (NumberFormatException nfex) {
                    // ignore
                    result = 0;
                }
            }
            return result;
        });
        return tempArrayList;
    }


    @Override
    public String toString() {
        // Gives "#12 Jo Smith" when a jersey is present and just the name when the jersey is
        // blank.
        return (LogUtils.isBlank(jersey) ? "" : String.format(Locale.US, "#%s ", jersey)) + name;
    }
}
