/*
 * Football-specific base for game screens: after the shared setup, it reads the game's maximum
 * game time from the database for the game creator's guid, and finishes itself if either the
 * database or the guid is absent. Preferences load lazily. getPreferences calls refreshPreferences
 * only while none are cached. That call needs a loaded contest, picks the team the game is kept on
 * behalf of (or the home team), and fetches or creates the stored football preference through the
 * injected factory. The cached value can stay null when that lookup yields nothing.
 */
package com.belsanex.football.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import app.helper.Flags;

import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.football.data.GameState;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.activities.GameBaseActivity;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

public abstract class FootballGameBaseActivity extends GameBaseActivity
{
	public static final String TAG = "ds.fb.GameBaseActivity";
	/**
	 * Cached preference for the current game; null until first requested or when the last load
	 * found nothing.
	 */
	public FootballGamePreference mPreferences;
	@Inject public IGamePreferenceFactory gamePreferenceFactory;
	@Inject public GameState gameState;

	@Nullable
	public FootballGamePreference getPreferences()
	{
		// Each call retries the load while the cache is still null, and throws through
		// refreshPreferences if no contest is loaded yet.
		if(mPreferences == null) refreshPreferences();
		return mPreferences;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SQLiteDatabase db = database;
		Guid guid = gameCreatorGuid;
		// Both values are needed to read the game time; returning here skips the finish below.
		if(db != null && guid != null)
		{
			mGameTime = Contest.maxGameTime(db, guid);
			return;
		}
		if (!Flags.quiet)
			Log.e(TAG, "onCreate: Missing database or gameCreatorGuid");
		// Closes the screen rather than running without a database or game identity.
		finish();
	}

	@Override
	public void refreshPreferences()
	{
		// A loaded game is required to look up its preferences.
		Contest contest = mContest;
		if(contest == null)
		{
			throw new BusinessRuleViolationException("GameBaseActivity must be sent an existing game identifier, and loaded in onCreate().");
		}
		// When no team season matches the contest's on-behalf id, the home team is used instead.
		TeamSeason onBehalfTeam = TeamSeason.getByTeamSeasonId(database, contest.onBehalfOfTeamSeasonId);
		if(onBehalfTeam == null)
			/* Fall back to the home team */
			onBehalfTeam = mHomeTeam;
		/* Fetches the saved game preference, creating it if needed */
		FootballGamePreference fgp = (FootballGamePreference)GamePreference.getOrCreate(gamePreferenceFactory,
			database, gameCreatorGuid, onBehalfTeam.CreatorGuid, mContest.gameId, onBehalfTeam.teamSeasonId);

		// Stored even when null, so the next getPreferences call tries the lookup again.
		mPreferences = fgp;
		if(fgp == null)
			Log.e(TAG, "Could not load game preferences for gameCreatorGuid: " + gameCreatorGuid);
	}
}
