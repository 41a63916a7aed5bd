/*
 * Builds one list from two sources: the stored opponents, read once into a cursor in onCreate, and
 * the current page of the search service, which showResults merges under section headers each time
 * a response arrives. openSearch stacks search pages in mSearchUrls, and Back pops them and reruns
 * the previous one through runSearch until one page is left. A click returns a stored row's
 * creator guid at once, hands a team result to pickTeamSeason, or opens a node's Url as a new
 * page. Network work runs as one AsyncTask at a time, held in mTask. Starting another task cancels
 * it, and each task reports back through a weak reference to the activity.
 */
package com.belsanex.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.adapters.CompositeAdapter;
import app.adapters.OpponentPickerAdapter;
import app.adapters.TeamListAdapter;
import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;
import app.network.RestMethods;

import com.belsanex.shared.Data.SearchNode;
import com.belsanex.shared.Data.SearchServiceResponse;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.Data.TeamsResponse;
import com.belsanex.shared.R;
import com.belsanex.shared.SportApp;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Lets the user pick the opposing team season of a game: one of the opponents stored on this
 * device, or a team found through the search service (browsing its result pages or searching by
 * name). A found team that is not stored yet is pulled first. The pick is returned as the team
 * season's creator guid in {@link #EXTRA_TEAM_SEASON}.
 */
public class OpponentPickerActivity extends RoboActionBarActivity
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    public static final String TAG = "ds.sh.OpponentPicker";

    /** In: the team season the game is for. Out: the picked opponent team season. */
    public static final String EXTRA_TEAM_SEASON = "team_season";

    /** The search service page the picker starts on; a typed name is sent with it as Query. */
    public static final String SEARCH_URL = "search/teams";

    /**
     * Supplies the sport for the team pull in pullTeamSeason.
     */
    @Inject
    public SportApp app;

    @Inject
    public SQLiteDatabase gDatabase;

    @Inject
    public SyncUtilities gSyncUtilities;

    public EditText mSearch;
    public ListView mList;
    public ProgressBar mProgress;

    /** The user's team season, left out of the results. */
    @Nullable
    public TeamSeason mTeamSeason;

    /** Opponents stored on this device. */
    public Cursor mLocalTeams;
    /**
     * Built once over mLocalTeams and reused by every composite that showResults builds, so the
     * stored section always reads the same cursor.
     */
    public TeamListAdapter mLocalAdapter;

    /** The search pages opened, the current one on top, so Back returns to the one before. */
    public final Deque<String> mSearchUrls = new ArrayDeque<>();

    /**
     * The one running search or pull. A new one cancels it, and a task clears it in onPostExecute.
     */
    @Nullable
    public AsyncTask<?, ?, ?> mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opponent_picker);

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.selectopposing);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        mSearch = findViewById(R.id.opponentpicker_search);
        mList = findViewById(android.R.id.list);
        mProgress = findViewById(android.R.id.progress);

        mSearch.setOnEditorActionListener(this);
        mList.setOnItemClickListener(this);

        final Guid teamSeasonGuid = Guid.fromString(getIntent().getStringExtra(EXTRA_TEAM_SEASON), true);
        // Null when no stored season matches. showResults then filters no result out as the user's
        // own team.
        mTeamSeason = TeamSeason.getByCreatorGuid(gDatabase, teamSeasonGuid);

        // Opponents only: the stored teams that are not the user's own.
        mLocalTeams = TeamSeason.getTeamSeasonsListCursor(gDatabase, false, null);
        // showResults(null) shows the stored opponents right away, before any search has answered.
        mLocalAdapter = new TeamListAdapter(this, mLocalTeams);
        showResults(null);

        // Offline, only the stored teams are listed and the page stack stays empty, so Back leaves
        // at once.
        if (AndroidHelper.isOnline(this)) {
            openSearch(SEARCH_URL);
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so no result reaches the activity
        // being destroyed.
        if (mTask != null) {
            mTask.cancel(true);
        }
        // The cursor is closed only here because mLocalAdapter reads from it for the whole life of
        // the activity.
        if (mLocalTeams != null) {
            mLocalTeams.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves without a pick, the same as Back with one or no search page open.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the search pages.
        if (mSearchUrls.size() > 1) {
            // With pages [start, page B] and page B on top, Back pops page B and reruns the start
            // page through runSearch, not openSearch, so it is not pushed a second time.
            mSearchUrls.pop();
            runSearch(mSearchUrls.peek());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // Each submit pushes a new page, so Back walks back through earlier searches. Typing
        // "Lions FC" opens "search/teams?Query=Lions+FC", while an empty box reopens the start
        // page.
        final String text = mSearch.getText().toString().trim();
        if (LogUtils.isEmpty(text)) {
            openSearch(SEARCH_URL);
        } else {
            try {
                openSearch(SEARCH_URL + "?Query=" + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The key is still consumed, but no search starts.
                if (!Flags.quiet) Log.e(TAG, "UTF-8 not supported", e);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored rows arrive as Cursor items and search rows as SearchNode items; any other item
        // is ignored.
        final Object item = parent.getItemAtPosition(position);

        if (item instanceof Cursor) {
            // A stored opponent.
            final Cursor cursor = (Cursor) item;
            final String creatorGuid = cursor.getString(cursor.getColumnIndex("creatorGuid"));
            // A team listed without a season cannot play the game.
            if (creatorGuid != null) {
                returnTeamSeason(creatorGuid);
            }
        } else if (item instanceof SearchNode) {
            final SearchNode node = (SearchNode) item;
            // A team result is returned or pulled. Any other node with a Url opens as a deeper
            // page, and a node with neither does nothing.
            if (Boolean.TRUE.equals(node.IsTeamResult) && node.Identifier != null) {
                pickTeamSeason(node.Identifier);
            } else if (!LogUtils.isEmpty(node.Url)) {
                openSearch(node.Url);
            }
        }
    }

    /**
     * Opens a search page on top of the current one.
     */
    private void openSearch(@NonNull String url) {
        // Pushed before running, so onBackPressed always finds the page on screen at the top of
        // the stack.
        mSearchUrls.push(url);
        runSearch(url);
    }

    private void runSearch(@NonNull String url) {
        // Cancelling the previous task means an older response can no longer replace the list
        // after a newer search.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mProgress.setVisibility(View.VISIBLE);
        // A search replaces a team pull still running, which left the list disabled.
        mList.setEnabled(true);
        mTask = new SearchTask(this).execute(url);
    }

    /**
     * Shows the stored opponents and, when there is a response, the teams and pages it lists.
     */
    public void showResults(@Nullable SearchServiceResponse response) {
        // A new composite is built every time, with the stored section always first and the search
        // section after it.
        final CompositeAdapter adapter = new CompositeAdapter(this, R.layout.list_section_header);

        // With no stored opponents the section is left out entirely, header included.
        if (mLocalTeams.getCount() > 0) {
            adapter.addSection(getString(R.string.opponentpicker_hdr_gamecenter), mLocalAdapter);
        }

        if (response != null && response.Results != null) {
            final SearchServiceResponse.SearchResults results = response.Results;

            // An empty watermark keeps whatever hint is already showing.
            if (!LogUtils.isEmpty(results.SearchBarWatermark)) {
                mSearch.setHint(results.SearchBarWatermark);
            }

            final List<SearchNode> nodes = new ArrayList<>();
            if (results.Nodes != null) {
                for (final SearchNode node : results.Nodes) {
                    if (node == null) {
                        continue;
                    }
                    // The user's own team cannot be its opponent.
                    final boolean isOwnTeam = mTeamSeason != null && Boolean.TRUE.equals(node.IsTeamResult)
                            && node.Identifier != null && node.Identifier.equals(mTeamSeason.teamSeasonId);
                    if (!isOwnTeam) {
                        nodes.add(node);
                    }
                }
            }

            // An empty Title falls back to the generic header text.
            final String title = LogUtils.isEmpty(results.Title) ? getString(R.string.opponentpicker_hdr_canfind) : results.Title;
            // The section is added even when every node was filtered out, so its header still
            // shows.
            adapter.addSection(title, new OpponentPickerAdapter(this, R.layout.opponent_picker_item, android.R.id.text1, nodes));
        }

        mList.setAdapter(adapter);
    }

    /**
     * Returns the given team season to the caller.
     */
    public void returnTeamSeason(@NonNull String creatorGuid) {
        // The creator guid goes back as a string, which GameDialog parses and looks up again.
        final Intent data = new Intent();
        data.putExtra(EXTRA_TEAM_SEASON, creatorGuid);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Returns the found team season, pulling it from the service first when it is not stored.
     */
    private void pickTeamSeason(@NonNull Long teamSeasonId) {
        // A team season already stored is returned without any network call.
        final TeamSeason stored = TeamSeason.getByTeamSeasonId(gDatabase, teamSeasonId);
        if (stored != null) {
            returnTeamSeason(stored.CreatorGuid.toString());
            return;
        }

        if (mTask != null) {
            mTask.cancel(true);
        }
        mProgress.setVisibility(View.VISIBLE);
        // The list stays disabled during the pull so that no second pick can start. Either
        // onPostExecute or a new search enables it again.
        mList.setEnabled(false);
        mTask = new PullTeamTask(this).execute(teamSeasonId);
    }

    /**
     * Fetches the team of a team season and stores that season, as the sync does for a game's
     * missing opponent.
     */
    @Nullable
    public TeamSeason pullTeamSeason(@NonNull Long teamSeasonId) throws ServiceCallException {
        // Runs on the pull task's background thread.
        final TeamsResponse response = RestMethods.getTeamForSport(app.getSport(), null, teamSeasonId, null);
        // The opponent teams update is broadcast only when processIncomingTeam reports true.
        if (gSyncUtilities.processIncomingTeam(response, Collections.singleton(teamSeasonId))) {
            gSyncUtilities.broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_OPPONENT_TEAMS, null);
        }
        // Read back from the database, so a team the service did not return or that was not stored
        // yields null, and the task then shows the pull failure.
        return TeamSeason.getByTeamSeasonId(gDatabase, teamSeasonId);
    }

    /**
     * Calls the search service off the main thread.
     */
    private static class SearchTask extends AsyncTask<String, Void, SearchServiceResponse> {
        /**
         * Weak, so a running task does not keep a finished activity alive; get() then gives null
         * and the result is dropped.
         */
        public final WeakReference<OpponentPickerActivity> activityRef;
        @Nullable
        public String error;

        SearchTask(@NonNull OpponentPickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected SearchServiceResponse doInBackground(String... urls) {
            try {
                final SearchServiceResponse response = RestMethods.search(urls[0]);
                if (response.hasErrors()) {
                    // A missing response status leaves error null, and onPostExecute then falls
                    // back to the generic failure text.
                    error = response.getResponseStatus() == null ? null : response.getResponseStatus().toString(true);
                    return null;
                }
                return response;
            } catch (ServiceCallException e) {
                if (!Flags.quiet) Log.w(TAG, "Search failed: " + urls[0], e);
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SearchServiceResponse response) {
            final OpponentPickerActivity activity = activityRef.get();
            // If the activity is gone or finishing, nothing is shown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Cleared first, so a later search does not cancel a task that has already finished.
            activity.mTask = null;
            activity.mProgress.setVisibility(View.GONE);
            // On failure the previous list stays on screen beneath the toast.
            if (response == null) {
                Toast.makeText(activity, LogUtils.isEmpty(error) ? activity.getString(R.string.opponentpicker_search_failed) : error,
                        Toast.LENGTH_LONG).show();
                return;
            }
            activity.showResults(response);
        }
    }

    /**
     * Pulls a found team season off the main thread, then returns it.
     */
    private static class PullTeamTask extends AsyncTask<Long, Void, TeamSeason> {
        public final WeakReference<OpponentPickerActivity> activityRef;
        @Nullable
        public String error;

        PullTeamTask(@NonNull OpponentPickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected TeamSeason doInBackground(Long... ids) {
            final OpponentPickerActivity activity = activityRef.get();
            // With the activity gone there is nothing to pull into, so the task ends with a null
            // result.
            if (activity == null) {
                return null;
            }
            try {
                return activity.pullTeamSeason(ids[0]);
            } catch (ServiceCallException e) {
                if (!Flags.quiet) Log.w(TAG, "Could not pull teamSeasonId " + ids[0], e);
                error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(TeamSeason teamSeason) {
            final OpponentPickerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.mTask = null;
            activity.mProgress.setVisibility(View.GONE);
            // Enabled again on failure as well, so the user can pick another team.
            activity.mList.setEnabled(true);
            if (teamSeason == null) {
                Toast.makeText(activity, LogUtils.isEmpty(error) ? activity.getString(R.string.opponentpicker_pull_failed) : error,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // A successful pull ends the picker with that team season.
            activity.returnTeamSeason(teamSeason.CreatorGuid.toString());
        }
    }
}
