/*
 * Implemented by the activity hosting the stats fragment; StatsRefreshReceiver casts that activity
 * to this type and checks isGameStatsVisible before refreshing.
 */
package app.gamestats;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.TeamSeason;

public interface GameStatsHost {
	public String getIntentFilterIdForActionRefresh();
	
	public Contest getContest();
	
	public TeamSeason getTeamContext();
	
	/**
	 * Returns true if the game stats fragment is displayed
	 */
	public boolean isGameStatsVisible();
}
