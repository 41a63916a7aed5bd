/*
 * Lists the game's plays in a tab of GameDetail. When its view is created it binds a
 * PlayListAdapter to mPlays and registers a PlayDetailReceiver for GameDetail.ACTION_REFRESH. It
 * then fills the list, so a refresh broadcast can reach the same reload path. refreshPlayList
 * reads the game and both teams from the GameDetail host and copies the plays of a newly built
 * GameState into mPlays. A long press records the play's first event and opens a confirmation
 * whose buttons are handled by listener classes given this fragment.
 */
package com.belsanex.football.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.football.adapter.PlayListAdapter;
import app.football.receivers.CancelDialogListener;
import app.football.receivers.DeletePlayDialogListener;
import app.football.receivers.PlayDetailReceiver;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.data.GameState;
import com.belsanex.football.data.Play;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.fragments.StatwareBaseFragment;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The game's plays, as the game state rebuilds them from the stored events. A long press on a play
 * asks whether to delete it.
 */
public class PlayDetail extends StatwareBaseFragment implements AdapterView.OnItemLongClickListener {

	public static final String TAG = "ds.fb.PlayDetail";

	@Inject public Tracker gTracker;
	@Inject public GameState gameState;

	/**
	 * First event of the play the delete dialog was opened for.
	 */
	public Event mFirstEventInPlayForDeleteDlg;

	/**
	 * The list the adapter is built over; refreshPlayList clears and refills it and never assigns
	 * a new list, since the field is final.
	 */
	public final List<Play> mPlays = new ArrayList<>();
	public PlayListAdapter mAdapter;
	public PlayDetailReceiver mReceiver;

	public PlayDetail() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.play_detail, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GoogleAnalyticsProvider.sendScreenViewToMetrics(gTracker, TAG);

		// mPlays may still be empty here; refreshPlayList at the end of this method fills it.
		mAdapter = new PlayListAdapter(getActivity(), R.layout.simple_list_item_2_calllist, mPlays, getDatabase());
		final ListView list = (ListView) view.findViewById(R.id.play_list);
		list.setAdapter(mAdapter);
		list.setOnItemLongClickListener(this);

		mReceiver = new PlayDetailReceiver(this);
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mReceiver, new IntentFilter(GameDetail.ACTION_REFRESH));

		// Called after mAdapter is set, because refreshPlayList returns early while mAdapter is
		// null.
		refreshPlayList();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated; clearing mAdapter makes any later
		// refreshPlayList call return early instead of touching a list with no view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		mAdapter = null;
		super.onDestroyView();
	}

	/**
	 * Reloads the game's plays from the database into the list.
	 */
	public void refreshPlayList() {
		// The cast assumes the host is GameDetail; any other host throws ClassCastException here.
		final GameDetail activity = (GameDetail) getActivity();
		// If the game or either team is not loaded yet, the current list stays as it is.
		if (mAdapter == null || activity == null || activity.mContest == null
				|| activity.mHomeTeam == null || activity.mVisitorTeam == null) {
			if (!Flags.quiet) { Log.w(TAG, "Game not loaded; play list not refreshed"); }
			return;
		}

		// Rebuilds the plays from the stored events in a game state of its own: the shared one holds
		// the event-entry tab's corrections (down, distance, yard line, possession), which a rebuild
		// would drop.
		final GameState plays = new GameState();
		// The new GameState gets its injected members before setGame uses them.
		RoboGuice.getInjector(activity).injectMembers(plays);
		plays.setGame(activity.mContest, activity.mHomeTeam, activity.mVisitorTeam);

		mPlays.clear();
		mPlays.addAll(plays.plays);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mPlays directly; the list shows no header rows, so positions line up
		// with plays.
		final Play play = mPlays.get(position);
		if (play == null || play.firstEvent == null) {
			// Returning false leaves the long press unhandled for a play with no first event.
			return false;
		}
		mFirstEventInPlayForDeleteDlg = play.firstEvent;

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dlg_confirmation_title)
				.setMessage(R.string.dlg_confirm_delete_play)
				.setPositiveButton(R.string.btn_delete_confirm, new DeletePlayDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
				.show();
		return true;
	}
}
