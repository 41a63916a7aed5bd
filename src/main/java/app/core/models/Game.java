/*
 * Turns one row of the games-list query into a plain object. Columns are read by fixed position
 * through the shared `columns` instance. NULL values get defaults: empty strings for names and
 * logos, -1 for scores and 0 for the flags. `needsFinalize` is the one value that needs more than
 * the row. It is worked out only for started games that have not ended, from the game's period
 * setting and the highest period the events reached.
 */
package app.core.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.util.Guid;

import java.util.Date;

/**
 * One row of the games list: a game with its team names, logos, scores and state, read from the
 * query in GamesLoader.loadGames.
 */
public class Game {

    /**
     * Positions of the GamesLoader query's columns. The query selects two columns named teamName,
     * so they are read by position, not by name.
     */
    public static final class Columns {
        /**
         * These indices must stay in the same order as the query's select list; moving a column in
         * the query without moving its index here reads the wrong value silently.
         */
        public final int creatorGuid = 0;
        public final int gameId = 1;
        public final int startDateTime = 2;
        public final int timeZone = 3;
        public final int awayTeamName = 4;
        public final int homeTeamName = 5;
        public final int awayScore = 6;
        public final int homeScore = 7;
        public final int status = 8;
        public final int awayLogo = 9;
        public final int homeLogo = 10;
        public final int hasEvents = 11;
        public final int ended = 12;
        public final int maxQuarter = 13;
        public final int anySubmitted = 14;
        public final int anyPosted = 15;
        public final int anyErrored = 16;
    }

    /**
     * The index fields are instance fields, not static, so callers pass this one shared instance
     * to fromCursor.
     */
    public static final Columns columns = new Columns();

    public Guid creatorGuid;

    /**
     * Start of the game, the value the list sections and sorting go by.
     */
    public Date startDate;

    /**
     * The same start as epoch milliseconds, formatted for display in the game's time zone.
     */
    public long startTime;

    /**
     * The game's time zone name as stored with the game.
     */
    public String timeZoneId;

    public String homeTeamName;
    public String awayTeamName;

    /**
     * Logo addresses; never null, an empty string when the team has no logo.
     */
    public String homeLogoUrl;
    public String awayLogoUrl;

    /**
     * Stored scores; a negative value means the score must be recalculated from the game's events.
     */
    public int homeScore;
    public int awayScore;

    /**
     * The game has at least one recorded event.
     */
    public boolean isStarted;

    /**
     * The game has an EndGame clock event that is not deleted.
     */
    public boolean isComplete;

    /**
     * Events reached the last regulation period (or overtime) but the game was never ended.
     */
    public boolean needsFinalize;

    /**
     * Some of the game's events wait to be pushed: submitted, being posted, or failed last time.
     */
    public boolean needsSync;

    /**
     * Builds a game from the current row of the GamesLoader query. The number of regulation
     * periods comes from the game's preferences for the user's team season, or from the sport's
     * defaults when the game has none yet.
     */
    @NonNull
    public static Game fromCursor(@NonNull SQLiteDatabase db, @NonNull Cursor cursor, @NonNull Guid userGuid,
                                  @NonNull Columns columns, @NonNull IGamePreferenceFactory prefFactory) {
        final Game game = new Game();

        game.creatorGuid = DB.getGuid(cursor, columns.creatorGuid);
        // startDate is built from the same milliseconds, so the two start fields always agree.
        game.startTime = DB.getLong(cursor, columns.startDateTime);
        game.startDate = new Date(game.startTime);
        game.timeZoneId = DB.getStringOrNull(cursor, columns.timeZone);
        game.awayTeamName = DB.getStringOrDefault(cursor, columns.awayTeamName, "");
        game.homeTeamName = DB.getStringOrDefault(cursor, columns.homeTeamName, "");
        // A NULL score becomes -1, which marks it for recalculation from the events.
        game.awayScore = DB.getIntegerOrDefault(cursor, columns.awayScore, -1);
        game.homeScore = DB.getIntegerOrDefault(cursor, columns.homeScore, -1);
        game.awayLogoUrl = DB.getStringOrDefault(cursor, columns.awayLogo, "");
        game.homeLogoUrl = DB.getStringOrDefault(cursor, columns.homeLogo, "");

        // Any count above zero counts as started; NULL reads as 0, so a game without events is not
        // started.
        game.isStarted = DB.getIntegerOrDefault(cursor, columns.hasEvents, 0) > 0;
        // ended comes from a left join, so it is NULL for a game without an EndGame event.
        game.isComplete = DB.getIntegerOrDefault(cursor, columns.ended, 0) > 0;
        // Any one of the three flags above zero is enough; NULL in any of them counts as zero.
        game.needsSync = DB.getIntegerOrDefault(cursor, columns.anySubmitted, 0) > 0
                || DB.getIntegerOrDefault(cursor, columns.anyPosted, 0) > 0
                || DB.getIntegerOrDefault(cursor, columns.anyErrored, 0) > 0;

        // For games not yet started or already ended, needsFinalize keeps its default false, and
        // the preference lookup runs only for the remaining rows.
        if (game.isStarted && !game.isComplete) {
            GamePreference prefs = GamePreference.getByGameAndTeamCreatorGuid(db, prefFactory, game.creatorGuid, userGuid);
            if (prefs == null) {
                // With no stored preference for this game and team, the factory's defaults decide
                // between halves and quarters.
                prefs = prefFactory.makeGamePreference();
            }
            final int periods = prefs.useHalves ? 2 : 4;
            // With halves, a maxQuarter of 2 or more sets needsFinalize. With quarters, a
            // maxQuarter of 3 leaves it false and 5 (overtime) sets it.
            game.needsFinalize = DB.getIntegerOrDefault(cursor, columns.maxQuarter, 0) >= periods;
        }

        return game;
    }
}
