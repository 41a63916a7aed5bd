/*
 * Builds the game screen once the base activity has loaded the game into mContest. It sets up a
 * tabbed ViewPager whose three pages all receive the launching intent's extras. A
 * GameDetailReceiver listens for ACTION_REFRESH and for sync updates until onDestroy. The menu can
 * close the screen, open the game edit dialog or launch GamePrefs; an OK result from GamePrefs
 * reloads the preferences and rebroadcasts ACTION_REFRESH so the tabs reload. As GameStatsHost it
 * lends the stats tab the loaded game, the team context and whether that tab is the current page.
 */
package com.belsanex.football.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.adapters.TabPagerAdapter;
import app.football.receivers.GameDetailReceiver;
import app.gamestats.GameStatsFragment;
import app.gamestats.GameStatsHost;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.preferences.GamePrefs;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.dialogs.GameDialog;
import com.belsanex.shared.sync.SyncUtilities;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import roboguice.inject.ContextScopedProvider;

/**
 * The game screen: tabs for event entry, the play list and the game's stats, titled "vs X" or
 * "@ X" with the game's date. Any "GameDetail.refresh" broadcast, and any change to the games
 * pulled by a sync, reloads the game and its title.
 */
public class GameDetail extends FootballGameBaseActivity implements GameStatsHost {

	public static final String TAG = "ds.fb.GameDetail";

	/**
	 * Local broadcast action that this screen's receiver and PlayDetail's receiver both filter on;
	 * getIntentFilterIdForActionRefresh also returns it.
	 */
	public static final String ACTION_REFRESH = "com.belsanex.football.activities.GameDetail.refresh";
	/**
	 * Extra key put on the refresh broadcast sent after preferences change; its value there is
	 * SENDER.
	 */
	public static final String KEY_FRAGMENT = "com.belsanex.football.activities.GameDetail.key_fragment";
	public static final String SENDER = "gamecenter.football.Activities.GameDetail";

	/**
	 * Page indices follow the order of the addTab calls in onCreate; isGameStatsVisible compares
	 * the pager's current item with TAB_STATS, so reordering the tabs means changing these too.
	 */
	public static final int TAB_EVENTENTRY = 0;
	public static final int TAB_PLAYS = 1;
	public static final int TAB_STATS = 2;

	/**
	 * Matched in onActivityResult to spot the GamePrefs result.
	 */
	public static final int REQUEST_GAME_PREFERENCES = 1101;

	@Inject public Tracker gTracker;
	@Inject public ContextScopedProvider<GameDialog> gameDialogProvider;
	@Inject public SyncUtilities gSyncUtilities;
	@Inject public IEventFactory eventFactory;

	public ViewPager mViewPager;
	public TabPagerAdapter mTabPagerAdapter;
	public GameDetailReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base classes finish the screen when the game cannot be loaded.
		if (isFinishing() || mContest == null) {
			return;
		}
		// Sent only after the loaded check, so a screen that finishes at once is not counted as
		// viewed.
		GoogleAnalyticsProvider.sendScreenViewToMetrics(gTracker, TAG);

		setContentView(R.layout.game_detail);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		final ActionBar bar = getSupportActionBar();
		// The action bar shows the tabs; TabPagerAdapter ties each tab to a page of mViewPager.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Each tab gets the game and team context this screen was started with.
		final Bundle args = getIntent().getExtras();
		mTabPagerAdapter = new TabPagerAdapter(this, mViewPager);
		mTabPagerAdapter.addTab(bar.newTab().setText(R.string.tab_evententry), EventEntryMain.class, args);
		mTabPagerAdapter.addTab(bar.newTab().setText(R.string.tab_plays), PlayDetail.class, args);
		mTabPagerAdapter.addTab(bar.newTab().setText(R.string.tab_stats), GameStatsFragment.class, args);

		// Kept in a field for onDestroy; it stays null when onCreate returns early, which is why
		// onDestroy tests it.
		mReceiver = new GameDetailReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_REFRESH));
		// Games saved by the edit dialog or pulled by a sync come with this broadcast.
		gSyncUtilities.registerSyncUpdateReceiver(mReceiver, SyncUtilities.UPDATE_CATEGORY_ALL_GAMES);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			// Removes both registrations; the sync updates go through the same manager.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Sets the title and subtitle of the action bar from the loaded game.
	 */
	public void setTitle() {
		// Hands the support action bar to the base class overload that fills in the titles.
		setTitle(getSupportActionBar());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_detail, menu);
		// The edit item gets a white FontAwesome pencil, sized and padded from the action bar
		// dimensions.
		menu.findItem(R.id.action_game_edit).setIcon(new IconicsDrawable(this)
				.icon(FontAwesome.Icon.faw_pencil)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			// The home button closes this screen rather than navigating to a parent screen.
			finish();
			return true;
		} else if (id == R.id.action_game_edit) {
			// Edited on behalf of the same team, so the game keeps its side; the dialog's save
			// broadcasts the games update that reloads this screen's game and title.
			final GameDialog dialog = gameDialogProvider.get(this);
			dialog.setArguments(gameCreatorGuid, mOnBehalfOf.CreatorGuid);
			dialog.show(getSupportFragmentManager(), GameDialog.class.getName());
			return true;
		} else if (id == R.id.action_game_preferences) {
			final Intent intent = new Intent(this, GamePrefs.class);
			// The game's GUID travels as a string under INTENT_GAMECREATORGUID.
			intent.putExtra(INTENT_GAMECREATORGUID, gameCreatorGuid.toString());
			startActivityForResult(intent, REQUEST_GAME_PREFERENCES);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results for any other request, leave the screen as it is.
		if (requestCode == REQUEST_GAME_PREFERENCES && resultCode == RESULT_OK) {
			if (!Flags.quiet) { Log.i(TAG, "Game preferences changed; reloading"); }
			// Runs before the broadcast, so the tabs reload with the new preferences already in
			// place.
			refreshPreferences();
			// The tabs reload with the new preferences.
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(ACTION_REFRESH).putExtra(KEY_FRAGMENT, SENDER));
		}
	}

	@Override
	public String getIntentFilterIdForActionRefresh() {
		return ACTION_REFRESH;
	}

	@Override
	public Contest getContest() {
		return mContest;
	}

	@Override
	public TeamSeason getTeamContext() {
		return mTeamContext;
	}

	@Override
	public boolean isGameStatsVisible() {
		// False until onCreate has set the pager, and also when onCreate returned early.
		return mViewPager != null && mViewPager.getCurrentItem() == TAB_STATS;
	}
}
