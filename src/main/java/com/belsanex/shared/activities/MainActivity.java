/*
 * Runs the main screen, where the user picks a team season from the action bar list and sees its
 * games. onCreate sets the theme, registers one receiver for three sync broadcasts and builds an
 * empty adapter for the action bar list. onResume checks the EULA, then login, then starts or
 * cancels sync and starts the teams loader. onLoadFinished fills the adapter, restores the stored
 * selection and posts handler messages that swap between the empty-state and games fragments. The
 * progress bar is hidden only when both mSyncRunning and mLoaderRunning are false, and each
 * selection change is passed to every registered TeamSeasonListener.
 */
package com.belsanex.shared.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.core.DatabaseUtils;
import app.loaders.TeamsLoader;
import app.helper.Flags;
import app.helper.LogUtils;
import app.helper.AndroidHelper;
import app.webview.EmptyStateFragments;

import com.belsanex.shared.R;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.Data.VersionsResponse;
import com.belsanex.shared.dialogs.TeamDialogFragment;
import com.belsanex.shared.enums.TeamType;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.fragments.GamesFragment;
import com.belsanex.shared.service.AppUpdateService;
import com.belsanex.shared.service.IAppUpdateService;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import app.text.MessageBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: lets the user pick a {@link TeamSeason} from the action bar and shows its games.
 */
@Instrumented
public class MainActivity extends StatwareBaseActivity implements ActionBar.OnNavigationListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	// Remember to remove any activity result before abandoning a request code or use a new one.
	public static final int REQUEST_CODE_TEAMS = 1000;
	public static final int REQUEST_CODE_GAMES = 1001;
	/**
	 * A cancelled result for the EULA or login request finishes this activity, so the main screen
	 * is reachable only after both succeed.
	 */
	public static final int REQUEST_CODE_EULA = 1002;
	public static final int REQUEST_CODE_LOGIN = 1003;
	public static final int REQUEST_CODE_PREFS = 1004;
	public static final int REQUEST_CODE_HELP = 1005;

	/**
	 * onLoadFinished ignores results from any loader whose id differs from this one.
	 */
	public static final int LOADER_ID = 804;

	public static final String TAG = "ds.sh.MainActivity";

	/**
	 * Preference key holding the creator guid string of the last selected team season; written on
	 * navigation selection and on a first load, and read in onLoadFinished to restore the
	 * selection.
	 */
	public static final String STORED_TEAM_SEASON = "stored_team_season";

	/**
	 * Filled with the team id, the team season id (both %d, so both must be integral) and the auth
	 * token, formatted with Locale.US; the result is a relative path passed to launchUri2.
	 */
	public static final String REPORTS_URL = "/dashboard/teams/%d/season/%d/Reports" +
			"?utm_source=digitalscout&utm_medium=android&utm_campaign=entry-app" +
			"&authToken=%s";

	/**
	 * Listeners are called in the order they were added; duplicates are not rejected, so a
	 * listener added twice is called twice per change.
	 */
	@NonNull
	public final List<TeamSeasonListener> mListeners = new ArrayList<>();

	/**
	 * Creator guids of the selected team season and its team; they stay null until the first
	 * navigation selection, which the roster and edit actions check for.
	 */
	public Guid selectedTeamSeason;
	public Guid selectedTeam;

	public SyncUpdateReceiver syncReceiver;

	/**
	 * Together these gate the progress bar. mLoaderRunning is set in onCreate and onLoaderReset
	 * and cleared at the end of onLoadFinished; mSyncRunning is set and cleared by
	 * SyncUpdateReceiver.
	 */
	public boolean mSyncRunning;
	public boolean mLoaderRunning;
	public ProgressBar mProgress;

	public MenuItem editButton;

	public SimpleCursorAdapter teamsAdapter;
	/**
	 * Holds the running version check so onLoadFinished never starts a second one; each of the
	 * task's result, cancel and failure callbacks sets it back to null.
	 */
	@Nullable public UpdateAvailableTask mUpdateAvailableAsyncTask;
	@Inject public Provider<TeamDialogFragment> teamDialogFragmentProvider;
	@Inject public IAppUpdateService gAppUpdateSvc;
	@Inject public SyncUtilities gSyncUtilities;

	/**
	 * A missing preference defaults to false and counts as not accepted; the EULA result comes
	 * back through onActivityResult, where a cancel finishes the activity.
	 */
	private boolean checkForEulaAcceptance() {
		if (!AndroidHelper.getPrefBoolean("statware-eula", false)) {
			Intent intent = new Intent(this, EulaActivity.class);
			startActivityForResult(intent, REQUEST_CODE_EULA);
			return false;
		}
		return true;
	}

	/**
	 * Simple helper method to start an activity.
	 *
	 * @param clazz a class instance of the activity to start
	 * @param requestCode code for the activity
	 */
	private void gotoActivity(Class<?> clazz, int requestCode) {
		Intent intent = new Intent(this, clazz);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Throws when the injector yields no PreferencesIntent; otherwise it opens that activity with
	 * REQUEST_CODE_PREFS and returns true.
	 */
	private boolean launchPreferences() {
		PreferencesIntent intent = injector.getInstance(PreferencesIntent.class);
		if (intent == null) {
			throw new IllegalArgumentException(
					"Intent to launch the Preferences activity can not be null. " +
							"Have you bound PreferencesIntent.class in the DI container?"
			);
		}
		gotoActivity(intent.getActivityClass(), REQUEST_CODE_PREFS);
		return true;
	}

	/**
	 * Add a listener to the team season changes. Note that, to avoid memory leaks,
	 * you must call {@link #removeTeamSeasonListener(TeamSeasonListener)} to remove the listener.
	 *
	 * @param listener the listener to add
	 */
	public void addTeamSeasonListener(final TeamSeasonListener listener) {
		mListeners.add(listener);
	}

	public Guid getSelectedTeam() {
		return selectedTeam;
	}

	public Guid getSelectedTeamSeason() {
		return selectedTeamSeason;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// If preferences cleared the email or device token, the same intent is restarted so the
		// new instance's onResume sends the user to login. The return keeps preference results
		// away from super.
		if (requestCode == REQUEST_CODE_PREFS && resultCode == RESULT_OK) {
			// If the email or device token is missing, reload the activity to return to login screen
			if (LogUtils.isEmpty(AndroidHelper.getEmail()) || LogUtils.isEmpty(AndroidHelper.getDeviceToken())) {
				Intent intent = this.getIntent();
				finish();
				startActivity(intent);
			}
			return;
		}

		// A successful login triggers an interactive full sync; any other combination not matched
		// here goes to the base class.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			gSyncUtilities.interactiveFullSync();
		} else if (resultCode == RESULT_CANCELED
				&& (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_EULA)) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Use the application's theme, falling back to the shared theme.
		try {
			// The theme is applied before super.onCreate so views inflated afterwards use it.
			ApplicationInfo ai = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo;
			setTheme(ai.theme);
		} catch (PackageManager.NameNotFoundException nne) {
			setTheme(R.style.sharedTheme);
		}

		try {
			// If the base class fails to open its asset database, this returns before the content
			// view, receiver and adapter are set up.
			super.onCreate(savedInstanceState);
		} catch (SQLiteAssetHelper.SQLiteAssetException ex) {
			return;
		}

		sendScreenViewToMetrics(TAG);

		setContentView(R.layout.main_activity);
		mProgress = (ProgressBar) findViewById(android.R.id.progress);


		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			// List navigation turns the teams adapter into the team season picker; the title is
			// hidden to leave room for it.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}

		// Sync broadcasts drive the progress bar.
		syncReceiver = new SyncUpdateReceiver();
		// The same receiver handles all three actions and is unregistered in onDestroy.
		gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_started");
		gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_all");
		gSyncUtilities.registerSyncUpdateReceiver(syncReceiver, "com.belsanex.service.update_category_failure");

		// The adapter starts with no cursor and no column mapping; onLoadFinished supplies both on
		// the first load. The themed context makes the dropdown match the action bar.
		teamsAdapter = new SimpleCursorAdapter(
				actionBar == null ? this : actionBar.getThemedContext(),
				R.layout.team_spinner_item,
				null, null, null, 0);
		teamsAdapter.setDropDownViewResource(R.layout.team_spinner_item);
		// Rebuilding the menu runs onCreateOptionsMenu, which captures editButton.
		supportInvalidateOptionsMenu();

		// Marked as loading before the loader starts in onResume, so a sync-finished broadcast
		// that arrives first does not hide the progress bar.
		mLoaderRunning = true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored, because LOADER_ID is the only loader this activity
		// initializes.
		return new TeamsLoader(this, database, gSyncUtilities, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity, menu);
		// Kept so onLoadFinished can hide the edit action when there are no teams.
		editButton = menu.findItem(R.id.mnu_edit_team);

		menu.findItem(R.id.mnu_edit_roster).setIcon(new IconicsDrawable(this)
				.icon(CommunityMaterial.Icon.cmd_account_multiple)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		menu.findItem(R.id.mnu_main_reports).setIcon(new IconicsDrawable(this)
				.icon(CommunityMaterial.Icon.cmd_clipboard_outline)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		menu.findItem(R.id.mnu_edit_team).setIcon(new IconicsDrawable(this)
				.icon(FontAwesome.Icon.faw_pencil)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		menu.findItem(R.id.mnu_main_refresh).setIcon(new IconicsDrawable(this)
				.icon(CommunityMaterial.Icon2.cmd_refresh)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		menu.findItem(R.id.mnu_main_feedback).setIcon(new IconicsDrawable(this)
				.icon(FontAwesome.Icon.faw_bullhorn)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		menu.findItem(R.id.mnu_main_settings).setIcon(new IconicsDrawable(this)
				.icon(CommunityMaterial.Icon2.cmd_settings)
				.color(Color.WHITE)
				.sizeRes(R.dimen.actionbar_icon_size)
				.paddingRes(R.dimen.actionbar_icon_padding));

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gSyncUtilities.unregisterSyncUpdateReceiver(syncReceiver);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader's cursor is about to become invalid, so the adapter drops it and the progress
		// bar shows until the next load.
		mLoaderRunning = true;
		mProgress.setVisibility(View.VISIBLE);
		teamsAdapter.swapCursor(null);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		ActionBar bar = getSupportActionBar();
		// With no items the adapter may have no cursor, so reading a row here would fail.
		if (bar == null || bar.getNavigationItemCount() == 0) {
			return false;
		}

		// The adapter returns its cursor moved to the given position, so the two reads below come
		// from the chosen row.
		Cursor cursor = (Cursor) teamsAdapter.getItem(position);

		final String creatorGuidString = cursor.getString(cursor.getColumnIndex("creatorGuid"));
		final String teamCreatorGuidString = cursor.getString(cursor.getColumnIndex("teamCreatorGuid"));

		selectedTeamSeason = Guid.fromString(creatorGuidString, true);
		selectedTeam = Guid.fromString(teamCreatorGuidString, true);
		// Persisting the choice lets onLoadFinished restore it after a reload or restart.
		AndroidHelper.setPrefString(STORED_TEAM_SEASON, selectedTeamSeason.toString());

		for (TeamSeasonListener l : mListeners) {
			l.onTeamSeasonChanged(selectedTeamSeason, selectedTeam);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == R.id.mnu_edit_roster) {
			// The roster action does nothing until a team season is selected; the guid travels as
			// the string extra "team_season".
			if (selectedTeamSeason == null) { return true; }
			Intent rosterIntent = new Intent(this, OpponentRosterActivity.class);
			rosterIntent.putExtra("team_season",
					selectedTeamSeason.toString());
			startActivity(rosterIntent);
			return true;
		}

		if (itemId == R.id.mnu_main_reports) {
			// For example, teamId 12 and teamSeasonId 345 give
			// "/dashboard/teams/12/season/345/Reports?...&authToken=" followed by the token; if no
			// row matches, nothing opens.
			final TeamSeason ts = TeamSeason.getByCreatorGuid(this.database, selectedTeamSeason);
			if (ts != null) {
				AndroidHelper.launchUri2(this, String.format(Locale.US, REPORTS_URL, ts.teamId,
						ts.teamSeasonId, AndroidHelper.getAuthToken()), -1);
			}
			return true;
		}

		if (itemId == R.id.mnu_edit_team) {
			showTeamEdit();
			return true;
		}

		if (itemId == R.id.mnu_main_refresh) {
			// Progress for this sync comes back through SyncUpdateReceiver broadcasts.
			gSyncUtilities.interactiveFullSync();
			return true;
		}

		if (itemId == R.id.mnu_main_settings) {
			launchPreferences();
			return true;
		}

		if (itemId == R.id.mnu_main_feedback) {
			gotoActivity(HelpActivity.class, REQUEST_CODE_HELP);
			return true;
		}

		if (itemId == R.id.mnu_main_export_database) {
			DatabaseUtils.dumpTables(database);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The order is EULA, then login, then sync and loader. Each gate either returns or
		// launches another activity, so the later steps run on a later resume.
		if (!checkForEulaAcceptance()) {
			return;
		}

		// Force the user to authenticate if they are not logged in.
		String userName = AndroidHelper.getEmail();
		String deviceToken = AndroidHelper.getDeviceToken();
		if (LogUtils.isEmpty(userName) || LogUtils.isEmpty(deviceToken)) {
			Intent intent = new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else {
			// This extra is set when the sync notification is tapped; in that case the running
			// sync is cancelled instead of a new one starting.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("ds.sh.SyncNotification.click_to_cancel", false)) {
				gSyncUtilities.cancelSync();
			} else {
				gSyncUtilities.startSync();
			}

			// Before the first sync has happened, FirstSyncActivity is started and this instance
			// finishes, though the loader is still initialized below in this call.
			if (!AndroidHelper.isFirstSync()) {
				startActivity(new Intent(this, FirstSyncActivity.class));
				finish();
			}

			// initLoader reuses an existing loader with this id and redelivers its last result, so
			// repeated resumes do not start a new query.
			getSupportLoaderManager().initLoader(LOADER_ID, null, this);

		}
	}

	/**
	 * Remove a team season listener.
	 *
	 * @param listener the listener to remove
	 */
	public void removeTeamSeasonListener(final TeamSeasonListener listener) {
		mListeners.remove(listener);
	}

	private void showTeamEdit() {

		if (selectedTeamSeason == null) { return; }

		final TeamSeason ts = TeamSeason.getByCreatorGuid(database, selectedTeamSeason);

		if (ts != null && ts.team != null) {
			// School teams cannot be edited here and get a toast instead; other teams open a
			// TeamDialogFragment tagged with its class name.
			if (ts.team.teamType.equals(TeamType.School)) {
				Toast.makeText(this, "Team data for school may not be edited. Send change requests to support.",
						Toast.LENGTH_LONG).show();
			} else {
				TeamDialogFragment dialog = teamDialogFragmentProvider.get();
				Team team = ts.team;
				dialog.setArguments(team.CreatorGuid, team.reason);
				dialog.show(getSupportFragmentManager(), TeamDialogFragment.class.getName());
			}
			return;
		}

		// Reached when the team season or its team cannot be found; it is only logged, and not at
		// all when Flags.quiet is set.
		String err = MessageBuilder.start("Can not Edit Team because data could not be loaded for teamSeason ")
				.append(selectedTeamSeason)
				.toString();
		if (!Flags.quiet) {
			Log.e(TAG, err);
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		if (loader.getId() != LOADER_ID) {
			return;
		}

		// A null or closed cursor is only logged, but the flags and the update check below still
		// run.
		if (data == null) {
			if (!Flags.quiet) {
				Log.w(TAG, "GetTeamsListTask() ERROR: did not return cursor.");
			}
		} else if (data.isClosed()) {
			if (!Flags.quiet) {
				Log.w(TAG, "GetTeamsListTask() ERROR: cursor is closed");
			}
		} else {
			FragmentManager fm = getSupportFragmentManager();
			Guid storedTeam = Guid.fromString(AndroidHelper.getPrefString(STORED_TEAM_SEASON), true);

			if (data.moveToFirst()) {
				// Teams exist: replace the empty state with the games list.
				Fragment emptyFrag = fm.findFragmentByTag("TAG_EMPTY");

				// Fragment transactions are not allowed directly inside a loader callback, so the
				// swap is posted to a Handler and runs on a later message; the message value is
				// ignored.
				GamesFragmentHandler handler = new GamesFragmentHandler(
						new WeakReference<>(this),
						emptyFrag == null ? null : new WeakReference<>(emptyFrag));
				handler.sendEmptyMessage(-1);

				int columnIndex = data.getColumnIndex("creatorGuid");
				int selectedIndex = -1;
				// With no stored guid the first row is chosen and saved. Otherwise every row is
				// scanned: for rows A, B, C with B stored, selectedIndex becomes 1. If nothing
				// matches it stays -1 and no selection is set.
				if (storedTeam == null) {
					AndroidHelper.setPrefString(STORED_TEAM_SEASON, data.getString(columnIndex));
					selectedIndex = 0;
				} else {
					do {
						String guid = data.getString(columnIndex);
						if (storedTeam.toString().equals(guid)) {
							selectedIndex = data.getPosition();
						}
					} while (data.moveToNext());
				}

				// The scan left the cursor past the last row, so it is rewound before being handed
				// to the adapter.
				data.moveToFirst();
				if (teamsAdapter != null) {
					// The first load binds teamName and seasonName to text1 and text2; later loads
					// only swap the cursor, which returns the old one without closing it, since
					// the loader owns it.
					if (teamsAdapter.getCursor() == null) {
						teamsAdapter.changeCursorAndColumns(data,
								new String[]{"teamName", "seasonName"},
								new int[]{android.R.id.text1, android.R.id.text2});
					} else {
						teamsAdapter.swapCursor(data);
					}

					ActionBar actionBar = this.getSupportActionBar();
					if (actionBar != null) {
						actionBar.setListNavigationCallbacks(teamsAdapter, this);
						if (selectedIndex > -1) {
							actionBar.setSelectedNavigationItem(selectedIndex);
						}
					}
				}
			} else {
				// With no rows, the edit action is hidden and the empty-state fragment is posted.
				if (editButton != null) {
					editButton.setVisible(false);
				}

				EmptyStateHandler handler = new EmptyStateHandler(new WeakReference<>(this));
				handler.sendEmptyMessage(-1);
			}
		}
		// Loading counts as finished on every branch above; the bar is hidden only if no sync is
		// running.
		mLoaderRunning = false;
		if (!mSyncRunning && mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}

		// A version check starts only when none is pending and the service reports that a check is
		// due.
		if (mUpdateAvailableAsyncTask == null && gAppUpdateSvc != null && gAppUpdateSvc.shouldCheck()) {
			mUpdateAvailableAsyncTask = new UpdateAvailableTask(gAppUpdateSvc);
			mUpdateAvailableAsyncTask.execute();
		}

	}

	public interface TeamSeasonListener {
		void onTeamSeasonChanged(Guid teamSeason, Guid team);
	}

	/**
	 * The class is static and holds only a weak reference, so a pending message does not keep a
	 * destroyed activity alive; a finishing activity is skipped.
	 */
	private static class EmptyStateHandler extends Handler {
		@NonNull public final WeakReference<MainActivity> activityRef;

		public EmptyStateHandler(@NonNull WeakReference<MainActivity> mainActivityWeakReference) {
			this.activityRef = mainActivityWeakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			FragmentManager fm = activity.getSupportFragmentManager();

			// The empty state's action opens the team creation path through launchUri2.
			Fragment frag = EmptyStateFragments.newInstance(
					R.layout.main_teams_empty,
					v -> AndroidHelper.launchUri2(activity, "/dashboard/Teams/Create", 1));

			FragmentTransaction transaction = fm.beginTransaction()
					.replace(android.R.id.widget_frame, frag, "TAG_EMPTY");

			// commitAllowingStateLoss lets the commit proceed after state is saved; an exception
			// whose message is exactly "Activity has been destroyed" is swallowed, and any other
			// is rethrown.
			try {
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException ex) {
				// IllegalStateException: Activity has been destroyed
				if (!"Activity has been destroyed".equals(ex.getMessage())) {
					throw ex;
				}
			}
		}
	}

	private static class GamesFragmentHandler extends Handler {
		@NonNull public final WeakReference<MainActivity> activityRef;
		@Nullable public final WeakReference<Fragment> fragmentRef;

		public GamesFragmentHandler(@NonNull WeakReference<MainActivity> mainActivityWeakReference,
									@Nullable WeakReference<Fragment> fragmentWeakReference) {
			this.activityRef = mainActivityWeakReference;
			this.fragmentRef = fragmentWeakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			// The empty fragment is removed only if it still exists, and the games fragment is
			// added only when none is tagged yet, so repeated loads do not recreate it.
			Fragment emptyFragment = fragmentRef == null ? null : fragmentRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			if (emptyFragment != null) {
				transaction.remove(emptyFragment);
			}

			if (fm.findFragmentByTag("TAG_GAMES") == null) {
				transaction.replace(android.R.id.widget_frame, new GamesFragment(), "TAG_GAMES");
			}

			try {
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException ex) {
				// IllegalStateException: Activity has been destroyed
				if (!"Activity has been destroyed".equals(ex.getMessage())) {
					throw ex;
				}
			}
		}
	}

	/**
	 * A non-static inner class, so its callbacks can clear mUpdateAvailableAsyncTask and show a
	 * dialog on this activity.
	 */
	private class UpdateAvailableTask extends AppUpdateService.VersionCheckTask {
		public UpdateAvailableTask(IAppUpdateService service) {
			super(service);
		}

		@Override
		public void onVersionReceived(@NonNull VersionsResponse result) {
			mUpdateAvailableAsyncTask = null;
			if (MainActivity.this.isFinishing()) {
				return;
			}
			int versionCode = MainActivity.this.gAppUpdateSvc.getCurrentVersionCode();
			// For example, installed 40 and published 42 is logged and continues; a published code
			// equal to or below the installed one returns without a dialog.
			if (result.VersionCode < versionCode) {
				// The installed version is newer than the published one.
				return;
			}

			if (result.VersionCode == versionCode) {
				if (!Flags.quiet) {
					Log.i(TAG, "The current version of the app matches the publicly available version");
				}
				return;
			}

			String msg = String.format(Locale.US,
					"The current version of the app (%d) is older than the publicly available version (%d)",
					versionCode, result.VersionCode);
			if (!Flags.quiet) {
				Log.i(TAG, msg);
			}

			// Here we have an update available that is not for our platform.
			if (!"Android".equals(result.Platform)) {
				msg = MessageBuilder.start("Platform field in version check was not valid for this app: ")
						.append(result.Platform)
						.toString();
				if (!Flags.quiet) {
					Log.e(TAG, msg);
				}
				return;
			}

			// The positive button opens result.LinkUrl and the negative one has no listener;
			// createDialog may return null, which is checked before showing.
			Dialog dialog = AndroidHelper.createDialog(
					MainActivity.this,
					getString(R.string.dlg_update_available_title),
					getString(R.string.dlg_update_available_body, result.Version, result.FriendlyName, result.TextMessage),
					getString(R.string.dlg_update_available_yes),
					getString(R.string.dlg_update_available_no),
					(dialog1, which) -> AndroidHelper.launchUri2(MainActivity.this, result.LinkUrl, null),
					null);
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		public void onCancelled() {
			// Clearing the field lets the next onLoadFinished start a new check.
			mUpdateAvailableAsyncTask = null;
		}

		@Override
		public void onCheckFailed() {
			mUpdateAvailableAsyncTask = null;
		}
	}

	/**
	 * Listens for sync broadcasts and updates the loading indicator.
	 */
	private class SyncUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The started action shows the bar. A failure counts as the end of syncing only after
			// three or more tries reported by gSyncUtilities; before that the bar stays visible.
			// The all action marks the sync finished.
			if ("com.belsanex.service.update_category_started".equals(action)) {
				mSyncRunning = true;
				mProgress.setVisibility(View.VISIBLE);
			} else if ("com.belsanex.service.update_category_failure".equals(action)) {
				if (gSyncUtilities.getSyncTries() >= 3) {
					mSyncRunning = false;
					if (!mLoaderRunning) {
						mProgress.setVisibility(View.GONE);
					}
				}
			} else if ("com.belsanex.service.update_category_all".equals(action)) {
				mSyncRunning = false;
				if (!mLoaderRunning) {
					mProgress.setVisibility(View.GONE);
				}
			}
		}
	}
}
