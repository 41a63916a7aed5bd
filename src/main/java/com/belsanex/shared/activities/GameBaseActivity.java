/*
 * Abstract base for game screens. onCreate reads a team-context GUID string and a game creator
 * GUID from the launching intent, then loads the Contest and both TeamSeason rows from the
 * inherited database. From these it decides which side the user is acting for and titles the
 * action bar. It then makes sure a ContestTeam row exists for each side and finally calls the
 * subclass's refreshPreferences. Each failed lookup returns early, so later fields stay null and
 * refreshPreferences is skipped. createOrUpdatePlayersFromRoster copies a team's roster into
 * ContestPlayer rows for this game.
 */
package com.belsanex.shared.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.TimeZoneUtils;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.ContestPlayer;
import com.belsanex.shared.Data.ContestTeam;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.util.Guid;

import java.text.DateFormat;

abstract public class GameBaseActivity extends StatwareBaseActivity {
	
    public static final String TAG = "ds.sh.GameBaseActivity";

	public static final String INTENT_TEAMCONTEXT = "com.belsanex.shared.GameBaseActivity.teamContext";
	public static final String INTENT_GAMECREATORGUID = "com.belsanex.shared.GameBaseActivity.gameCreatorGuid";
	public static final String INTENT_EVENTCREATORGUID = "com.belsanex.shared.GameBaseActivity.eventCreatorGuid";

	public static final int RESULT_GAME_OVER = 5555;

	/**
	 * mTeamContext is the side whose CreatorGuid string equals the intent's team context, and
	 * mOpposingTeamContext is the other side. mOnBehalfOf is chosen separately from the contest's
	 * onBehalfOfTeamSeasonId.
	 */
	public TeamSeason mTeamContext;
	public TeamSeason mOpposingTeamContext;
	public TeamSeason mOnBehalfOf;

	public long mGameTime;
	
	public Contest mContest; 
    public ContestTeam mHomeContestTeam;
    public ContestTeam mVisitorContestTeam;
	
	public TeamSeason mHomeTeam;
	public TeamSeason mVisitorTeam;	
	
	public Guid gameCreatorGuid;

	/**
	 * Called at the end of a fully successful onCreate, after the contest, both teams and both
	 * ContestTeam rows are set.
	 */
	public abstract void refreshPreferences();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
		
		String fromBundle = getIntent().getStringExtra(GameBaseActivity.INTENT_TEAMCONTEXT);
		
		// If the GUID extra does not produce a Guid, the screen ends with RESULT_CANCELED before
		// any database work.
		gameCreatorGuid = Guid.fromString(getIntent().getStringExtra(GameBaseActivity.INTENT_GAMECREATORGUID));
		if (gameCreatorGuid == null) {
		    if (!Flags.quiet) { Log.e(TAG, "gameCreatorGuid must not be null"); }
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		
		mContest = Contest.getByCreatorGuid(database, gameCreatorGuid);
		if (mContest == null) {
			if (!Flags.quiet) { Log.e(TAG, "onCreate() Game could not be loaded. gameCreatorGuid: " + gameCreatorGuid); }
			Toast.makeText(GameBaseActivity.this, "Game unavailable. Please try again.", Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		
		mHomeTeam = TeamSeason.getByTeamSeasonId(database, mContest.homeTeamSeasonId);
        mVisitorTeam = TeamSeason.getByTeamSeasonId(database, mContest.awayTeamSeasonId);

		// A missing team returns without finish or a result, leaving the team contexts,
		// ContestTeam fields and preferences unset.
		if (mHomeTeam == null) {
			if (!Flags.quiet) { Log.e(TAG, "onCreate() HomeTeam could not be loaded. TeamCreatorGuid: " + mContest.homeTeamCreatorGuid); }
			return;
		}

		if (mVisitorTeam == null) {
			if (!Flags.quiet) { Log.e(TAG, "onCreate() AwayTeam could not be loaded. TeamCreatorGuid: " + mContest.awayTeamCreatorGuid); }
			return;
		}
		
		if (mHomeTeam.CreatorGuid.toString().equals(fromBundle)) {
			mTeamContext = mHomeTeam;
			mOpposingTeamContext = mVisitorTeam;
		} else if (mVisitorTeam.CreatorGuid.toString().equals(fromBundle)) {
			mTeamContext = mVisitorTeam;
			mOpposingTeamContext = mHomeTeam;
		} else {
            if (getApp().isDebugMode()) {
                throw new IllegalArgumentException(String.format("ERROR! No matching TeamSeason.CreatorGuid found! bundle: %s; home: %s; away: %s", fromBundle, mHomeTeam.CreatorGuid, mVisitorTeam.CreatorGuid));
            }
	        if (!Flags.quiet) { Log.e(TAG, "ERROR! No matching TeamSeason.CreatorGuid found! " + fromBundle); }
			
		}
		
		if (bar != null) {
			setTitle(bar);
		}
		
		// Any onBehalfOfTeamSeasonId that does not equal the home id, null included, selects the
		// visitor team.
		mOnBehalfOf = mHomeTeam.teamSeasonId.equals(mContest.onBehalfOfTeamSeasonId) ? mHomeTeam : mVisitorTeam;
		
		// The two calls differ only in the team and GUID fields and the boolean, which is true for
		// the home side and false for the visitor.
		mHomeContestTeam    = ContestTeam.getOrCreate(database, mContest.gameId, gameCreatorGuid, mHomeTeam.teamSeasonId, mContest.homeTeamCreatorGuid, true, 0, null, null );
		mVisitorContestTeam = ContestTeam.getOrCreate(database, mContest.gameId, gameCreatorGuid, mVisitorTeam.teamSeasonId, mContest.awayTeamCreatorGuid, false, 0, null, null );
		
		refreshPreferences();
	}

	/**
	 * Get already-available players from the selected team's roster to prime the game's ContestPlayer set.
	 * @param team
	 */
	public void createOrUpdatePlayersFromRoster(@NonNull TeamSeason team) {

	    // The database comes from the base class; without it the roster is left as is rather than
	    // failing.
	    if (database == null) {
	        if (!Flags.quiet) { Log.w(TAG, "database not available; player roster not updated"); }
	        return;
        }

		Cursor c = Player.getTeamPlayerListCursor(database, team.CreatorGuid);
		// An empty roster cursor is closed here, because the finally block below is only reached
		// for non-empty results.
		if (!c.moveToFirst()) {
			if (!Flags.quiet) { Log.i(TAG, "createOrUpdatePlayersFromRoster() No players available for teamCreatorGuid: " + team.CreatorGuid); }
			c.close();
			return;
		}
		
		// Column indexes are resolved once and reused for every row.
		final int kJersey = c.getColumnIndex("jersey");
		final int kPlayerCreatorGuid = c.getColumnIndex("creatorGuid");
		try {
			do {
				// Each roster row becomes a ContestPlayer keyed by this game's creator GUID and
				// the player's GUID, carrying the roster jersey.
				ContestPlayer cp = new ContestPlayer(gameCreatorGuid, DB.getGuid(c, kPlayerCreatorGuid), c.getString(kJersey));
				cp.insertOrUpdate(database);
			} while (c.moveToNext());
		} finally {
			c.close();
		}
		
	}

	public void setTitle(@NonNull ActionBar bar) {

		// All four fields must be set; after a partial onCreate the bar keeps its default title.
		if (mTeamContext != null && mOpposingTeamContext != null && mContest != null && mHomeTeam != null) {
	
			// The shared AndroidHelper formats are cloned so that setting the contest's time zone
			// does not change them for other callers.
			DateFormat dateFormat = (java.text.DateFormat) AndroidHelper.shortDateFormat.clone();
			DateFormat timeFormat = (DateFormat) AndroidHelper.timeFormat.clone();
			
			dateFormat.setTimeZone(TimeZoneUtils.findTimeZone(mContest.timeZone));
			timeFormat.setTimeZone(TimeZoneUtils.findTimeZone(mContest.timeZone));
			
			// For example, if the user's team is home and the opponent's name is Hawks, the title
			// reads "vs Hawks"; as the visitor it reads "@ Hawks".
			bar.setTitle((mTeamContext.equals(mHomeTeam) ? "vs " : "@ ") + mOpposingTeamContext.teamName);
			bar.setSubtitle(dateFormat.format(mContest.startDateTime) + " " + timeFormat.format(mContest.startDateTime));

		}
		
	}

}
