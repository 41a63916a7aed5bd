/*
 * Loads one team's games in the background and returns them as a map from localized section title
 * (today, upcoming, past) to a sorted GamesListAdapter. A single grouped SQL query builds each
 * Game, any game with a negative score gets its scores recalculated, and the games are then split
 * by calendar day. negateScores is the static way to mark games for that recalculation. Starting
 * registers a sync receiver and forces a load, stopping only cancels, and reset unregisters the
 * receiver.
 */
package app.loaders;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.IContestScore;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.R;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Injector;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapters.GamesListAdapter;
import app.core.models.Game;
import app.helper.Flags;
import app.helper.LogUtils;
import roboguice.RoboGuice;

public class GamesLoader extends AsyncTaskLoader<Object> {
    private enum SortOrder {
        Ascending,
        Descending
    }
    public final Activity activity;
    public final SQLiteDatabase database;
    public final Guid teamGuid;
    /**
     * Handed to Game.fromCursor for each row; the games query itself does not filter on it.
     */
    public final Guid userGuid;
    public final IGamePreferenceFactory preferenceFactory;

    public final BroadcastReceiver syncReceiver;

    @NonNull
    public final IContestScore contestScore;

    @NonNull
    public final SyncUtilities syncUtilities;

    public GamesLoader(@NonNull final Activity activity, @NonNull final SQLiteDatabase database, final Guid teamGuid, final Guid userGuid, final IGamePreferenceFactory preferenceFactory) {
        super(activity);
        this.activity = activity;
        this.database = database;
        this.teamGuid = teamGuid;
        this.userGuid = userGuid;
        this.preferenceFactory = preferenceFactory;
        this.syncReceiver = new GamesChangeReceiver(this);

        // The score calculator and the sync helper come from the RoboGuice injector for the
        // activity rather than from the caller.
        Injector injector = RoboGuice.getInjector(activity);
        this.contestScore = injector.getInstance(IContestScore.class);
        this.syncUtilities = injector.getInstance(SyncUtilities.class);
    }

    /**
     * Makes both stored scores of each listed game negative; a negative score makes
     * loadSectionToAdapter recalculate it. A game whose guid cannot be found ends the whole pass,
     * so later guids are left unchanged.
     */
    public static void negateScores(@NonNull final SQLiteDatabase database, @Nullable final Set<Guid> gameCreatorGuids) {
        // A null or empty set returns at once without touching the database.
        if (gameCreatorGuids == null || gameCreatorGuids.isEmpty())
            return;

        for (final Guid creatorGuid : gameCreatorGuids) {
            final Contest game = Contest.getByCreatorGuid(database, creatorGuid);
            if (game == null) {
                final String err = "Could not load gameCreatorGuid: " + creatorGuid;
                if (!Flags.quiet) {
                    Log.e("ds.GamesLoader", err);
                }
                return;
            }

            // The value stays negative, so running this twice changes nothing: 3 becomes -3 and -3
            // stays -3. A score of 0 becomes -1, so it is marked too.
            final int homeScore = -Math.max(1, Math.abs(game.homeScore));
            final int awayScore = -Math.max(1, Math.abs(game.awayScore));

            // Skipping a game whose scores are already marked avoids a needless database write.
            if (homeScore == game.homeScore && awayScore == game.awayScore) {
                continue;
            }

            game.homeScore = homeScore;
            game.awayScore = awayScore;
            game.insertOrUpdate(database);
        }
    }

    @Override
    public Object loadInBackground() {
        // Any missing constructor argument, or a load canceled before it starts, yields null
        // instead of a section map.
        if (this.database == null || this.teamGuid == null || this.userGuid == null || this.preferenceFactory == null || this.isLoadInBackgroundCanceled())
            return null;

        return loadSectionToAdapter(
                this.database,
                this.teamGuid,
                this.userGuid,
                this.preferenceFactory
        );
    }

    /**
     * Each non-empty bucket becomes one entry; the result is a HashMap, so its iteration order
     * says nothing about the order of the sections.
     */
    private Map<String, Adapter> loadSectionToAdapter(
            @NonNull SQLiteDatabase database,
            @NonNull Guid teamCreatorGuid,
            @NonNull Guid userCreatorGuid,
            @NonNull IGamePreferenceFactory preferenceFactory
    ) {
        List<Game> games = loadGames(database, teamCreatorGuid, userCreatorGuid, preferenceFactory);

        final List<Game> todays = new ArrayList<Game>();
        final List<Game> upcoming = new ArrayList<Game>();
        final List<Game> past = new ArrayList<Game>();

        final Date now = new Date();
        final Calendar gameCal = Calendar.getInstance();
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(now);

        for (final Game game : games) {
            // Either score being negative is the mark left by negateScores; calculateTeamScores
            // works on the Contest loaded by the same creator guid, and its homeScore and
            // awayScore are then copied onto the in-memory Game.
            if (game.homeScore < 0 || game.awayScore < 0) {
                final Contest g = Contest.getByCreatorGuid(database, game.creatorGuid);
                this.contestScore.calculateTeamScores(this.activity, database, g);
                game.homeScore = g.homeScore;
                game.awayScore = g.awayScore;
            }

            //Get today, upcoming, and past games
            gameCal.setTime(game.startDate);
            // Same day means same year and day-of-year in the default time zone, not within 24
            // hours. With now at 10:00 on day 64 of a year, a game at 08:00 on day 64 is today,
            // one at 23:00 on day 63 is past because now is after it, and one on day 65 is
            // upcoming; the year check keeps day 64 of another year out of today.
            final boolean isToday = todayCal.get(Calendar.YEAR) == gameCal.get(Calendar.YEAR) && todayCal.get(Calendar.DAY_OF_YEAR) == gameCal.get(Calendar.DAY_OF_YEAR);
            if (isToday) {
                todays.add(game);
            } else if (todayCal.after(gameCal)) {
                past.add(0, game);
            } else {
                upcoming.add(game);
            }
        }

        // Sections with no games get no entry, so a team with no games yields an empty map, not
        // null.
        final Resources resources = this.getContext().getResources();
        final Map<String, Adapter> resultList = new HashMap<String, Adapter>();
        Adapter adapter;

        if (!todays.isEmpty()) {
            adapter = createAdapter(todays, SortOrder.Ascending);
            resultList.put(resources.getString(R.string.gameslist_section_today), adapter);
        }

        if (!upcoming.isEmpty()) {
            adapter = createAdapter(upcoming, SortOrder.Ascending);
            resultList.put(resources.getString(R.string.gameslist_section_future), adapter);
        }

        if (!past.isEmpty()) {
            adapter = createAdapter(past, SortOrder.Descending);
            resultList.put(resources.getString(R.string.gameslist_section_past), adapter);
        }

        return resultList;
    }

    /**
     * The events joins are LEFT OUTER, so a game without events still appears with zero counts and
     * a null quarter, while the inner joins to team_seasons and teams drop any game whose team
     * rows are missing. Each row is mapped through Game.fromCursor with Game.columns.
     */
    private List<Game> loadGames(
            @NonNull SQLiteDatabase database,
            @NonNull Guid teamCreatorGuid,
            @NonNull Guid userCreatorGuid,
            @NonNull IGamePreferenceFactory preferenceFactory
    ) {
        final List<Game> result = new ArrayList<Game>();

        final StringBuilder sql = new StringBuilder("SELECT ");
        sql.append("g.creatorGuid, ");
        sql.append("g.gameId, ");
        sql.append("g.startDateTime, ");
        sql.append("g.timeZone, ");
        sql.append("a.teamName, ");
        sql.append("h.teamName, ");
        sql.append("g.awayScore, ");
        sql.append("g.homeScore, ");
        sql.append("g.status, ");
        sql.append("at.logo, ");
        sql.append("ht.logo, ");
        // Each COUNT(...) > 0 column is a 1 or 0 flag per game: any events, any submitted, any
        // posted, any errored; COUNT of a column skips NULLs, so a game with no events gets 0 for
        // each.
        sql.append("COUNT(e.creatorGuid) > 0, ");
        // ended is NULL when the game has no non-deleted EndGame clock event, since the subquery
        // yields rows only for games that have one.
        sql.append("end.ended, ");
        sql.append("MAX(e.quarterNumber), ");
        sql.append("COUNT(e.submittedOn) > 0, ");
        sql.append("COUNT(e.postedOn) > 0, ");
        sql.append("COUNT(e.erroredOn) > 0 ");
        sql.append("FROM ").append("games").append(" AS g ");
        sql.append("LEFT OUTER JOIN ").append("events").append(" AS e ON g.creatorGuid = e.gameCreatorGuid ");
        sql.append("LEFT OUTER JOIN (SELECT gameCreatorGuid, COUNT(creatorGuid) > 0 AS ended FROM events WHERE clockEventType = \"").append(ClockEventType.EndGame).append("\" AND deletedOn IS NULL GROUP BY gameCreatorGuid) AS end ON end.gameCreatorGuid = g.creatorGuid ");
        sql.append("JOIN ").append("team_seasons").append(" AS a ON g.awayTeamCreatorGuid = a.creatorGuid ");
        sql.append("JOIN ").append("team_seasons").append(" AS h ON g.homeTeamCreatorGuid = h.creatorGuid ");
        sql.append("JOIN ").append("teams").append(" AS ht ON h.teamCreatorGuid = ht.creatorGuid ");
        sql.append("JOIN ").append("teams").append(" AS at ON a.teamCreatorGuid = at.creatorGuid ");
        sql.append("WHERE (g.homeTeamCreatorGuid = ? OR g.awayTeamCreatorGuid = ?) ");
        sql.append("AND g.deletedOn IS NULL " );
        // Grouping by game collapses the one row per event produced by the events join into one
        // row per game.
        sql.append("GROUP BY g.creatorGuid;");

        final String sqlText = sql.toString();

        // The same team guid fills both placeholders, one for the home comparison and one for the
        // away comparison.
        final String[] params = {
                teamCreatorGuid.toString(),
                teamCreatorGuid.toString()
        };

        final String[] queryParams = LogUtils.toStringArray(params);

        final Cursor cursor = SQLiteInstrumentation.rawQuery(database, sqlText, queryParams);
        try {
            // An empty result makes moveToFirst false and leaves the list empty; the finally block
            // closes the cursor even if mapping a row throws.
            if (cursor.moveToFirst()) {
                do {
                    result.add(Game.fromCursor(database, cursor, userCreatorGuid, Game.columns, preferenceFactory));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public void onReset() {
        this.syncUtilities.unregisterSyncUpdateReceiver(this.syncReceiver);
        this.cancelLoad();
    }

    @Override
    public void onStartLoading() {
        // Registered on every start and unregistered only in onReset; each forced load also
        // cancels any load still running.
        this.syncUtilities.registerSyncUpdateReceiver(this.syncReceiver, "com.belsanex.service.update_category_all_games");
        this.forceLoad();
    }

    @Override
    public void onStopLoading() {
        this.cancelLoad();
    }

    /**
     * Sorts the given list in place, then copies its games into a new GamesListAdapter and
     * notifies it. Two dated games compare by start date, reversed for Descending; if either date
     * is null the result depends only on the direction, -1 for Ascending and 1 for Descending.
     */
    public final Adapter createAdapter(List<Game> games, final SortOrder sort) {
        Collections.sort(games, new Comparator<Game>() {
            public int compare(final Game o1, final Game o2) {
                if (o1.startDate != null && o2.startDate != null) {
                    int compare = o1.startDate.compareTo(o2.startDate);
                    if (sort == SortOrder.Ascending) {
                        return compare;
                    }
                    return -compare;
                }
                if (sort == SortOrder.Ascending) {
                    return -1;
                }
                return 1;
            }
        });

        final GamesListAdapter result = new GamesListAdapter(this.activity);
        result.items.addAll(games);
        result.notifyDataSetChanged();

        return result;
    }
}
