/*
 * Recomputes a contest's home and away scores by replaying the game into a fresh injected game
 * state, and saves the contest only when either score changed.
 */
package com.belsanex.football.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.IContestScore;

import roboguice.RoboGuice;

public class FootballContestScore implements IContestScore
{
    @Override
    public boolean calculateTeamScores(@NonNull Context context, @NonNull SQLiteDatabase db, @NonNull Contest contest)
    {
        GameState gameState = new GameState();
        RoboGuice.getInjector(context).injectMembers(gameState);

        gameState.setGame(contest, contest.getHomeTeam(db), contest.getAwayTeam(db));

        // The flag is computed before the scores are overwritten; otherwise the comparison would
        // always see equal values and nothing would be saved.
        boolean updated =
                contest.homeScore != gameState.homeScore
                || contest.awayScore != gameState.visitorScore;

        contest.homeScore = gameState.homeScore;
        contest.awayScore = gameState.visitorScore;
        if (updated)
        {
            contest.insertOrUpdate(db);
        }
        return updated;
    }
}
