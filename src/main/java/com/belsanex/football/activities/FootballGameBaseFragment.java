/*
 * Base fragment that reads game data through the football activity hosting it. onAttach keeps the
 * context only when it is a FootballGameBaseActivity, and onDetach drops it. Every getter then
 * returns null while no such activity is attached. getParentActivityIfLive also rejects an
 * activity that is finishing and hands it back as the fragment's type parameter.
 */
package com.belsanex.football.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.webview.WebBaseFragment;

import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.football.data.GameState;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.SportApp;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import roboguice.inject.RoboInjector;

public class FootballGameBaseFragment<T extends FootballGameBaseActivity> extends WebBaseFragment
{
	public @Inject GameState gameState;
	/**
	 * Set only in onAttach and cleared in onDetach, so it is non-null just while attached to a
	 * football activity.
	 */
	@Nullable public FootballGameBaseActivity mActivity;

	@Override public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// Attaching to any other kind of context leaves the field null, and every getter below
		// then answers null.
		if(context instanceof FootballGameBaseActivity)
			mActivity = (FootballGameBaseActivity) context;
	}

	@Override public void onDetach()
	{
		super.onDetach();
		mActivity = null; // don't hold on to the detached activity
	}

	@Nullable
	public Guid getGameCreatorGuid()
	{
		return getParentActivity() == null ? null : getParentActivity().gameCreatorGuid;
	}

	@Nullable
	public SportApp getApp()
	{
		return getParentActivity() == null ? null : getParentActivity().getApp();
	}

	@Nullable public Contest getContest()
	{
		return getParentActivity() == null ? null : getParentActivity().mContest;
	}

	@Nullable
	public SQLiteDatabase getDatabase()
	{
		return getParentActivity() == null ? null : getParentActivity().database;
	}

	@Nullable public TeamSeason getHomeTeam()
	{
		if(getParentActivity() == null) return null;
		return getParentActivity().mHomeTeam;
	}

	@Nullable public RoboInjector getInjector()
	{
		return getParentActivity() == null ? null : getParentActivity().injector;
	}

	@Nullable public TeamSeason getOnBehalfOf()
	{
		if(getParentActivity() == null) return null;
		return getParentActivity().mOnBehalfOf;
	}

	@Nullable public FootballGameBaseActivity getParentActivity()
	{
		return mActivity;
	}

	@Nullable public T getParentActivityIfLive()
	{
		// Returns null both when detached and when the activity is finishing, so callers get an
		// activity only while it is still usable.
		FootballGameBaseActivity fgba = getParentActivity();
		if(fgba != null
		&& !fgba.isFinishing())
		{
			return (T)fgba;
		}
		return null;
	}

	@Nullable public FootballGamePreference getPreferences(@Nullable FootballGameBaseActivity after)
	{
		// Works on the activity passed in, not the attached one, and may trigger its lazy
		// preference load.
		return after == null ? null : after.getPreferences();
	}

	@Nullable public TeamSeason getVisitorTeam()
	{
		if(getParentActivity() == null) return null;
		return getParentActivity().mVisitorTeam;
	}

	public void sendScreenViewToMetrics(@NonNull String pageName)
	{
		// Only valid while attached, because the parent activity is used without a null check.
		getParentActivity().sendScreenViewToMetrics(pageName);
	}

}
