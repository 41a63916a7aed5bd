/*
 * Shows the players of one team season in a list and opens a player dialog to add or edit them.
 * The team season guid comes from the fragment arguments, and a cursor loader with id 0 is started
 * only when it parses. When MainActivity reports a new season, the loader is restarted.
 * onLoadFinished binds the cursor through a SimpleCursorAdapter and swaps the fading progress bar
 * for the list, and onLoaderReset swaps them back. A row click passes that row's "creatorGuid" to
 * PlayerDialogFragment, and the menu item opens the same dialog with no player.
 */
package com.belsanex.shared.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.text.MessageBuilder;
import app.loaders.PlayersLoader;

import com.belsanex.shared.R;
import com.belsanex.shared.activities.MainActivity;
import com.belsanex.shared.dialogs.PlayerDialogFragment;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class PlayersFragment extends StatwareBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        MainActivity.TeamSeasonListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = "ds.sh.TeamPlayersList";

    public static final String BUNDLE_TEAM_SEASON = "team_season";

    public ListView mPlayerList;
    public ProgressBar mProgressBar;

    /** The team season guid for which this fragment was invoked. */
    public Guid teamSeason;

    /** The animation for the soft blend in. */
    public Animation fade;

    /** The team synchronization utility */
    @NonNull
    @Inject
    public SyncUtilities gSyncUtilities;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered only when the host is a MainActivity, so onTeamSeasonChanged
        // never fires under any other host.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addTeamSeasonListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class forwards this only if mActivity has already been cached by
        // getParentActivity, and otherwise does nothing.
        sendScreenViewToMetrics(TAG);

        // Loaded here because onCreate runs before onCreateView, so the fade is ready when the
        // progress bar starts it.
        this.fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if(args != null){
            this.teamSeason = Guid.fromString(args.getString(BUNDLE_TEAM_SEASON), true);
            // If the guid is absent or does not parse, no loader starts and onLoadFinished never
            // hides the progress bar.
            if(this.teamSeason != null) {
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader reads this.teamSeason when it is created, so a restart picks up whatever
        // value the field holds at that moment.
        return new PlayersLoader(getActivity(), getDatabase(), gSyncUtilities, this.teamSeason);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.players_fragment, menu);

        final MenuItem item = menu.findItem(R.id.mnu_main_new_player);
        if(item != null){
            // Replaces the menu item's icon with a white account-plus glyph sized and padded from
            // dimension resources.
            item.setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_account_plus).color(Color.WHITE).sizeRes(R.dimen.actionbar_icon_size).paddingRes(R.dimen.actionbar_icon_padding));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the view
        final View view = inflater.inflate(R.layout.players_fragment, container, false);

        this.mPlayerList = view.findViewById(R.id.teamplayers_list);
        this.mPlayerList.setOnItemClickListener(this);

        this.mProgressBar = view.findViewById(R.id.player_progress);
        // The fade keeps running until onLoadFinished clears it.
        this.mProgressBar.startAnimation(this.fade);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Undoes the listener registration of onActivityCreated.
        super.onDestroy();
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeTeamSeasonListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter returns its cursor already moved to this position, so the column read
        // below belongs to the tapped row.
        final Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
        final String playerGuid = cursor.getString(cursor.getColumnIndex("creatorGuid"));

        // Show the add/edit player dialog
        final PlayerDialogFragment editDialog = new PlayerDialogFragment();
        editDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogCustom);
        // Passes the tapped row's player guid so the dialog has an existing player to edit.
        editDialog.setArguments(Guid.fromString(playerGuid), this.teamSeason);
        editDialog.show(getFragmentManager(), PlayerDialogFragment.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Shows the progress bar again and hides the list until a new cursor arrives.
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mProgressBar.startAnimation(this.fade);
        this.mPlayerList.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if(itemId == R.id.mnu_main_new_player) {
            // Show the add/edit player dialog
            final PlayerDialogFragment newDialog = new PlayerDialogFragment();
            newDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogCustom);
            // Passes a null player, unlike onItemClick, so the dialog gets no existing player.
            newDialog.setArguments(null, this.teamSeason);
            newDialog.show(getFragmentManager(), PlayerDialogFragment.class.getName());
            // Returning true consumes the click, and false below leaves other item ids to other
            // handlers.
            return true;
        }
        return false;
    }

    /**
     * Called when the selected team season changes.
     */
    @Override
    public void onTeamSeasonChanged(Guid teamSeason, Guid activeSeason) {
        // Get the team season data
        this.teamSeason = teamSeason;
        // The field has to be set before the restart, because onCreateLoader builds the new
        // PlayersLoader from it.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Update the user interface with the loaded data.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the list and progress bar exactly as they were.
        if(data == null){
            return;
        }

        // Now create a cursor adapter and set it to display
        final String[] fromColumns = { "jersey", "firstName", };
        final int[] toViews = { android.R.id.text1, android.R.id.text2 };
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.player_list_item, data, fromColumns, toViews, 0);
        // The binder works by cursor column index, so these branches depend on the column order of
        // the loader's cursor.
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            // The value at index 2 gets a "#" prefix, so "7" is shown as "#7".
            if(columnIndex == 2){
                ((TextView)view).setText(MessageBuilder.start("#").append(cursor.getString(columnIndex)).toString());
                return true;
            }
            // The value at index 3 is joined to the value at index 4 with a space, so "Ann" and
            // "Lee" become "Ann Lee".
            if(columnIndex == 3){
                ((TextView)view).setText(cursor.getString(columnIndex) + " " + cursor.getString(columnIndex + 1));
                return true;
            }
            // Returning true here marks columns 0 and 1 as handled, so nothing is written for
            // them. Returning false lets the adapter use its default text binding.
            if(columnIndex == 0 || columnIndex == 1){
                return true;
            }
            return false;
        });
        this.mPlayerList.setAdapter(adapter);

        // The animation is cleared before the bar is hidden, so the fade stops.
        this.mProgressBar.clearAnimation();
        this.mProgressBar.setVisibility(View.GONE);
        this.mPlayerList.setVisibility(View.VISIBLE);
    }
}
