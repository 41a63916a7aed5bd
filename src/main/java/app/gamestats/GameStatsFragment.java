/*
 * Shows a game's stats page in a WebView and keeps it current. onCreate gets SyncUtilities from
 * the activity's injector, onCreateView wires the views and onViewCreated makes the first load.
 * refreshStats is the single loader; clicks and receivers reach it while the fragment is resumed.
 * Three receivers are registered in onResume and removed in onPause, so none fires while paused.
 * The host activity must implement GameStatsHost, which supplies the game, the team and the
 * refresh action.
 */
package app.gamestats;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.sync.SyncUtilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import roboguice.RoboGuice;

/**
 * Shows the game's stats page from the dashboard, sent with the auth token. The stats reload when
 * the host asks for a refresh while they are shown, and after a sync has moved events; the sync
 * button starts a sync and shows that one is running.
 */
public class GameStatsFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "ds.sh.GameStatsFragment";

	/**
	 * Dashboard path of a game's stats: team id, team season id and game id.
	 */
	public static final String STATS_URL = "/dashboard/teams/%d/season/%d/games/%d/stats";

	private View mStatsView;
	private View mProgressView;
	private TextView mMessageView;
	private WebView mWebView;
	private Animation mRefreshAnimation;

	/**
	 * Set in onCreate and used from onResume on, which the fragment lifecycle always calls later.
	 */
	private SyncUtilities gSyncUtilities;
	/**
	 * Reused for every load; the Authorization entry is overwritten on each refresh, so every load
	 * sends the token current at that moment.
	 */
	private final Map<String, String> mExtraHeaders = new HashMap<>();

	/**
	 * Each receiver is built with this fragment. Its registration lasts from onResume to onPause,
	 * so it only acts on a resumed fragment.
	 */
	private final AnimationReceiver mAnimationReceiver = new AnimationReceiver(this);
	private final SyncButtonReceiver mSyncButtonReceiver = new SyncButtonReceiver(this);
	private final StatsRefreshReceiver mStatsRefreshReceiver = new StatsRefreshReceiver(this);

	public GameStatsFragment() {
	}

	/**
	 * These static accessors give code that holds a fragment reference access to its private
	 * loader and views.
	 */
	public static void refreshStats(final GameStatsFragment f) {
		f.refreshStats();
	}

	public static View getStatsView(final GameStatsFragment f) {
		return f.mStatsView;
	}

	public static Animation getRefreshAnimation(final GameStatsFragment f) {
		return f.mRefreshAnimation;
	}

	public static View getProgressView(final GameStatsFragment f) {
		return f.mProgressView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is set by onCreate, so the injector of the host activity is available here.
		gSyncUtilities = RoboGuice.getInjector(getActivity()).getInstance(SyncUtilities.class);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mStatsView = inflater.inflate(R.layout.game_stats, container, false);
		mProgressView = mStatsView.findViewById(android.R.id.progress);
		mMessageView = (TextView) mStatsView.findViewById(R.id.stats_message);
		mWebView = (WebView) mStatsView.findViewById(R.id.stats_webview);
		mRefreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

		// The lint warning for enabling JavaScript is suppressed by the annotation on this method.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebErrorClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onDestroyView clears mProgressView, so a page that finishes afterwards must not
				// touch it.
				if (mProgressView != null) {
					mProgressView.setVisibility(View.GONE);
				}
			}
		});
		// Cookies the dashboard sets are kept by the WebView for later loads.
		CookieManager.getInstance().setAcceptCookie(true);

		mStatsView.findViewById(R.id.sync).setOnClickListener(this);
		mStatsView.findViewById(R.id.stats_refresh).setOnClickListener(this);
		return mStatsView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load happens here because refreshStats returns early until the WebView exists.
		refreshStats();
	}

	@Override
	public void onResume() {
		super.onResume();
		gSyncUtilities.registerSyncUpdateReceiver(mSyncButtonReceiver, SyncUtilities.UPDATE_CATEGORY_STARTED);
		gSyncUtilities.registerSyncUpdateReceiver(mAnimationReceiver, SyncUtilities.UPDATE_CATEGORY_ALL_EVENTS);
		// The cast requires the host to implement GameStatsHost, or onResume throws
		// ClassCastException. The host also chooses which action triggers a refresh.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStatsRefreshReceiver,
				new IntentFilter(((GameStatsHost) getActivity()).getIntentFilterIdForActionRefresh()));
	}

	@Override
	public void onPause() {
		// Each registration from onResume is undone here, so a resume after this pause registers
		// each receiver only once.
		gSyncUtilities.unregisterSyncUpdateReceiver(mSyncButtonReceiver);
		gSyncUtilities.unregisterSyncUpdateReceiver(mAnimationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStatsRefreshReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroying the WebView frees it. Clearing these fields turns later refreshStats calls
		// into no-ops through their null check.
		mWebView.destroy();
		mWebView = null;
		mStatsView = null;
		mProgressView = null;
		mMessageView = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sync) {
			gSyncUtilities.interactiveFullSync();
		} else if (v.getId() == R.id.stats_refresh) {
			refreshStats();
			// The fade-in runs after the load has started, as feedback that the refresh was taken.
			mStatsView.startAnimation(mRefreshAnimation);
		}
	}

	/**
	 * Loads the stats page of the host's game, seen from the host's team, and sets the sync button
	 * back to its idle state.
	 */
	private void refreshStats() {
		// refreshStats can run after onDestroyView or after detachment, so both are checked before
		// any view is touched.
		if (mWebView == null || getActivity() == null) {
			return;
		}

		// The sync button goes back to its idle text and is enabled again on every load.
		final Button syncButton = (Button) mStatsView.findViewById(R.id.sync);
		syncButton.setText(R.string.btn_stats_sync);
		syncButton.setEnabled(true);

		final GameStatsHost host = (GameStatsHost) getActivity();
		final Contest contest = host.getContest();
		final TeamSeason team = host.getTeamContext();
		// A game the server has not accepted yet has no stats page.
		if (contest == null || contest.gameId == null || team == null) {
			if (!Flags.quiet) { Log.w(TAG, "Game not synced or no team context; stats not loaded"); }
			showMessage(R.string.dlg_stats_sync);
			return;
		}

		// The connection is checked before the URL is built, so an offline device shows a message
		// in place of a failed page.
		if (!AndroidHelper.isOnline(getActivity())) {
			showMessage(R.string.lbl_no_network);
			return;
		}

		// Locale.US keeps the digits ASCII on any device locale. For example, teamId 12,
		// teamSeasonId 34 and gameId 56 give "/dashboard/teams/12/season/34/games/56/stats".
		final String path = String.format(Locale.US, STATS_URL, team.teamId, team.teamSeasonId, contest.gameId);
		mExtraHeaders.put("Authorization", AndroidHelper.getAuthToken());
		mMessageView.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		// The progress view stays visible until onPageFinished hides it.
		mProgressView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(AndroidHelper.getDashboardUrl() + path, mExtraHeaders);
	}

	/**
	 * Shows why the stats page is not loaded, in place of the page.
	 */
	private void showMessage(@StringRes int message) {
		mWebView.setVisibility(View.GONE);
		mMessageView.setText(message);
		mMessageView.setVisibility(View.VISIBLE);
	}
}
