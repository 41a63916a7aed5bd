/*
 * Lists the games of the team season chosen in MainActivity and reloads them whenever that choice
 * changes. Once the activity exists, it registers with MainActivity as a team-season listener and
 * starts GamesLoader if a season is known. It then turns the loader's map of section adapters into
 * one CompositeAdapter. onTeamSeasonChanged restarts the loader and shows the progress bar until
 * the new result arrives. The teamSeason field is shared by loading, opening a game and creating
 * one, and nothing is opened or created while it is null.
 */
package com.belsanex.shared.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.CompositeAdapter;
import app.core.models.Game;
import app.helper.Flags;
import app.loaders.GamesLoader;

import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.R;
import com.belsanex.shared.activities.GameBaseActivity;
import com.belsanex.shared.activities.GameDetailIntent;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.dialogs.GameDialog;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Map;

/**
 * The games of the team season selected in MainActivity, in today / upcoming / past sections. A
 * click opens the game; the menu creates a new one.
 */
public class GamesFragment extends StatwareBaseFragment
        implements LoaderManager.LoaderCallbacks<Object>,
        MainActivity.TeamSeasonListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = "ds.sh.GamesFragment";

    /**
     * This is the fragment's only loader; initLoader and restartLoader both refer to it by this
     * id.
     */
    public static final int LOADER_ID = 0;

    /**
     * Passed to GamesLoader so it can read game preferences.
     */
    @Inject
    public IGamePreferenceFactory factory;

    public ListView mGamesList;
    public ProgressBar mProgress;

    /** The team season whose games are shown. */
    public Guid teamSeason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the new-game item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.games_fragment, container, false);

        this.mGamesList = view.findViewById(R.id.games_list);
        // Clicks are handled by this fragment's onItemClick.
        this.mGamesList.setOnItemClickListener(this);
        this.mProgress = view.findViewById(R.id.game_progress);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendScreenViewToMetrics(TAG);

        if (getParentActivity() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getParentActivity();
            // Registered here and removed in onDestroy, so the activity stops calling back into a
            // destroyed fragment.
            activity.addTeamSeasonListener(this);

            // The team season may have been chosen before this fragment was added; later changes
            // arrive through onTeamSeasonChanged.
            this.teamSeason = activity.getSelectedTeamSeason();
            if (this.teamSeason != null) {
                // With no season yet, no loader is started. The first onTeamSeasonChanged creates
                // it, since restartLoader also creates a loader when none exists.
                LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onActivityCreated.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeTeamSeasonListener(this);
        }
    }

    @Override
    public void onTeamSeasonChanged(Guid teamSeason, Guid team) {
        this.teamSeason = teamSeason;
        // The progress is shown before restarting, so the old season's list is hidden while the
        // new one loads.
        showProgress();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * teamSeason is read when the loader is created, which is why a season change restarts the
     * loader instead of reusing it.
     */
    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The selected team season is both the team whose games are listed and the user's side,
        // whose game preferences decide when a game needs finalizing.
        final GamesLoader loader = new GamesLoader(getActivity(), getDatabase(), this.teamSeason, this.teamSeason, this.factory);

        // Recorded events change the scores and the status marks, so they reload the list as well
        // as game changes do. onReset unregisters the receiver from both.
        loader.syncUtilities.registerSyncUpdateReceiver(loader.syncReceiver, SyncUtilities.UPDATE_CATEGORY_ALL_EVENTS);
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // Null means a missing input or a canceled load; the progress stays up until a real result.
        if (data == null || this.mGamesList == null) {
            return;
        }

        // Here the Object is a map from a section's localized title to that section's adapter,
        // keyed by the same strings the loop looks up.
        @SuppressWarnings("unchecked")
        final Map<String, Adapter> sections = (Map<String, Adapter>) data;

        // The loader's map has no order, so the sections are added in a fixed one.
        final CompositeAdapter adapter = new CompositeAdapter(getActivity(), R.layout.list_section_header);
        // For example, a map holding only past and today games gives the today section first and
        // the past section second. An absent section is skipped, so it gets no header.
        final int[] titles = {
                R.string.gameslist_section_today,
                R.string.gameslist_section_future,
                R.string.gameslist_section_past
        };
        for (final int title : titles) {
            final Adapter section = sections.get(getString(title));
            if (section != null) {
                adapter.addSection(getString(title), section);
            }
        }

        // A new CompositeAdapter replaces the old one on every load instead of being updated.
        this.mGamesList.setAdapter(adapter);
        this.mProgress.setVisibility(View.GONE);
        this.mGamesList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
        // Clears the list so no stale sections remain, and shows the progress until a new result
        // arrives.
        if (this.mGamesList != null) {
            this.mGamesList.setAdapter(null);
            showProgress();
        }
    }

    /**
     * Hides the list and shows the progress bar; onLoadFinished does the reverse.
     */
    private void showProgress() {
        if (this.mGamesList != null) {
            this.mProgress.setVisibility(View.VISIBLE);
            this.mGamesList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        // Header rows hold their section's adapter, not a game.
        if (!(item instanceof Game) || this.teamSeason == null) {
            return;
        }

        final Game game = (Game) item;
        if (!Flags.quiet) {
            // Logged unless the app-wide quiet flag is set.
            Log.i(TAG, "Opening gameCreatorGuid: " + game.creatorGuid);
        }

        final GameDetailIntent gameDetail = getInjector().getInstance(GameDetailIntent.class);
        final Intent intent = gameDetail.createIntent(getActivity());
        // Both guids are passed as strings, and the team context is the selected team season.
        intent.putExtra(GameBaseActivity.INTENT_GAMECREATORGUID, game.creatorGuid.toString());
        intent.putExtra(GameBaseActivity.INTENT_TEAMCONTEXT, this.teamSeason.toString());
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with this request code.
        startActivityForResult(intent, MainActivity.REQUEST_CODE_GAMES);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The new-game icon is drawn in code, and the step is skipped if the menu resource has no
        // such item.
        inflater.inflate(R.menu.games_fragment, menu);

        final MenuItem item = menu.findItem(R.id.mnu_main_new_game);
        if (item != null) {
            item.setIcon(new IconicsDrawable(getActivity())
                    .icon(CommunityMaterial.Icon.cmd_calendar_plus)
                    .color(Color.WHITE)
                    .sizeRes(R.dimen.actionbar_icon_size)
                    .paddingRes(R.dimen.actionbar_icon_padding));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.mnu_main_new_game) {
            // Nothing to add a game to until a team season is selected.
            if (this.teamSeason == null) {
                return true;
            }
            // The dialog comes from the injector, so its dependencies are filled in.
            final GameDialog dialog = getInjector().getInstance(GameDialog.class);
            // No game guid: the dialog creates a game for this team season.
            dialog.setArguments(null, this.teamSeason);
            // Shown through the fragment manager this fragment belongs to, tagged with the
            // dialog's class name.
            dialog.show(getParentFragmentManager(), GameDialog.class.getName());
            return true;
        }
        // Other items get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
