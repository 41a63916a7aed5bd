/*
 * Picks a player for one button of an event screen. onViewCreated wires the keypad, reads the
 * game, team season, player type and calling button from the arguments, builds mPlayers once, and
 * shows the full list. Each digit rebuilds mJersey, and showJersey refilters the list by jersey
 * prefix. OK resolves the typed jersey by exact match, and a tap picks a row directly. Both paths
 * end in selectPlayer, which reports to the EventEntryBase host and dismisses. When no player
 * wears the typed jersey, addPlayer can store a new player and a game roster entry and then select
 * it.
 */
package com.belsanex.football.dialogs;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.football.adapter.RosterAdapter;
import app.helper.Flags;
import app.webview.BaseDialogFragment;

import com.belsanex.football.R;
import com.belsanex.football.activities.event.EventEntryBase;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.Data.ContestPlayer;
import com.belsanex.shared.Data.Player;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.inject.InjectView;

/**
 * Lets the user pick a player of one team for an event screen, by typing the jersey number on the
 * keypad or from the list of the team's players (the players recently in this role first). A
 * jersey that nobody on the team wears can be added as a new player. The choice goes back to the
 * event screen through EventEntryBase.onPlayerSelected for the button that opened the dialog; the
 * "no player" row clears that button.
 */
public class SelectPlayerDialog extends BaseDialogFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "ds.fb.SelectPlayerDialog";

    /**
     * Argument keys; GUIDs are passed as strings and parsed with Guid.fromString in onViewCreated.
     */
    public static final String BUNDLE_GAME_CREATOR_GUID = "BUNDLE_GAME_CREATOR_GUID";
    public static final String BUNDLE_TEAM_SEASON_CREATOR_GUID = "BUNDLE_TEAM_SEASON_CREATOR_GUID";
    public static final String BUNDLE_TEAM_SEASON_ID = "BUNDLE_TEAM_SEASON_ID";
    public static final String BUNDLE_TEAM_CREATOR_GUID = "BUNDLE_TEAM_CREATOR_GUID";
    public static final String BUNDLE_PLAYER_TYPE = "BUNDLE_PLAYER_TYPE";
    public static final String BUNDLE_BUTTON_ID = "BUNDLE_BUTTON_ID";

    /** How many of the players recently in this role head the list. */
    private static final int RECENT_PLAYERS = 3;
    /** Jersey numbers have at most two digits; a third digit starts a new number. */
    private static final int JERSEY_DIGITS = 2;

    @Inject public SQLiteDatabase database;
    @Inject public SyncUtilities gSyncUtilities;

    /**
     * Bound from playerselector_dialog; onViewCreated, onClick and showJersey use these views
     * without null checks, so the layout must hold every id.
     */
    @InjectView(R.id.playerselector_bcancel) @Nullable public Button cancel;
    @InjectView(R.id.playerselector_list) @Nullable public ListView list;
    @InjectView(R.id.playerselector_b00) @Nullable public Button b0;
    @InjectView(R.id.playerselector_b01) @Nullable public Button b1;
    @InjectView(R.id.playerselector_b02) @Nullable public Button b2;
    @InjectView(R.id.playerselector_b03) @Nullable public Button b3;
    @InjectView(R.id.playerselector_b04) @Nullable public Button b4;
    @InjectView(R.id.playerselector_b05) @Nullable public Button b5;
    @InjectView(R.id.playerselector_b06) @Nullable public Button b6;
    @InjectView(R.id.playerselector_b07) @Nullable public Button b7;
    @InjectView(R.id.playerselector_b08) @Nullable public Button b8;
    @InjectView(R.id.playerselector_b09) @Nullable public Button b9;
    @InjectView(R.id.playerselector_jersey) @Nullable public TextView jersey_label;
    @InjectView(R.id.playerselector_bok) @Nullable public Button ok;

    public Guid mGameCreatorGuid;
    public Guid mTeamSeasonCreatorGuid;
    public long mTeamSeasonId;
    public FootballPlayerType mPlayerType;
    public int mButtonId;

    /** The "no player" row, then the recent players, then the rest of the team. */
    public List<GameRosterItem> mPlayers;
    /** The jersey typed on the keypad. */
    public String mJersey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playerselector_dialog, container, false);
        // getShowsDialog is false when the fragment is embedded, and then there is no dialog
        // window to title.
        if (getShowsDialog()) {
            getDialog().setTitle(R.string.dlg_selectplayerdialog_hdr);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // cancel and ok share this listener with the digits; onClick tells them apart by object
        // identity.
        for (Button button : new Button[]{b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, cancel, ok}) {
            button.setOnClickListener(this);
        }
        list.setOnItemClickListener(this);

        Bundle args = getArguments();
        mGameCreatorGuid = Guid.fromString(args.getString(BUNDLE_GAME_CREATOR_GUID));
        mTeamSeasonCreatorGuid = Guid.fromString(args.getString(BUNDLE_TEAM_SEASON_CREATOR_GUID));
        mTeamSeasonId = args.getLong(BUNDLE_TEAM_SEASON_ID);
        // The player type only ranks the recent players in loadPlayers.
        mPlayerType = (FootballPlayerType) args.getSerializable(BUNDLE_PLAYER_TYPE);
        mButtonId = args.getInt(BUNDLE_BUTTON_ID);

        loadPlayers();
        // The empty jersey clears mJersey and shows every row, since showJersey keeps all items
        // when nothing is typed.
        showJersey("");
    }

    @Override
    public void onClick(View view) {
        if (view == cancel) {
            dismissAllowingStateLoss();
        } else if (view == ok) {
            selectTypedJersey();
        } else {
            // getDigit throws for any other view; only the ten digits, cancel and ok are given
            // this listener.
            String digit = Integer.toString(getDigit(view));
            // Example: from "" pressing 1 gives "1", then 2 gives "12"; pressing 7 next finds
            // length 2, not below JERSEY_DIGITS, so the entry restarts as "7".
            showJersey(mJersey.length() < JERSEY_DIGITS ? mJersey + digit : digit);
        }
    }

    private int getDigit(View keypadButton) {
        // The array index is the digit, so the order b0 to b9 is what maps each button to its
        // number.
        Button[] keypad = new Button[]{b0, b1, b2, b3, b4, b5, b6, b7, b8, b9};
        for (int digit = 0; digit < keypad.length; digit++) {
            if (keypad[digit] == keypadButton) {
                return digit;
            }
        }
        throw new IllegalArgumentException("Not a keypad button: " + keypadButton);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the RosterAdapter set by showJersey, so position counts rows of the
        // filtered list, not of mPlayers.
        selectPlayer((GameRosterItem) parent.getItemAtPosition(position));
    }

    /**
     * Adds a player wearing the jersey to the team and to this game, and queues the player for
     * the push.
     */
    private void addPlayer(String jersey) {
        // The new player has blank names and only the typed jersey.
        Player player = new Player(mTeamSeasonId, mTeamSeasonCreatorGuid);
        player.FirstName = "";
        player.LastName = "";
        player.JerseyNumber = jersey;
        player.submitToApi(database, gSyncUtilities);
        // Puts the new player on this game's roster under the same jersey.
        new ContestPlayer(mGameCreatorGuid, player.CreatorGuid, jersey).insertOrUpdate(database);

        // Update players list for the team roster, etc.
        gSyncUtilities.broadcastSyncUpdate(SyncUtilities.UPDATE_CATEGORY_ALL_PLAYERS, null);

        // The row is built from the new player's fields and not reloaded; mPlayers is left
        // unchanged because selectPlayer closes the dialog.
        selectPlayer(new GameRosterItem(player.PlayerId, player.CreatorGuid, jersey, "", mTeamSeasonCreatorGuid));
    }

    /**
     * Lists the "no player" row, the players recently in this role, then the rest of the team
     * ordered by jersey.
     */
    private void loadPlayers() {
        mPlayers = new ArrayList<>();
        // The "no player" row has null player ids and an empty jersey. selectTypedJersey skips it
        // through the null playerCreatorGuid test. Once a digit is typed, showJersey hides it,
        // because "" does not start with a digit.
        mPlayers.add(new GameRosterItem(null, null, "", getString(R.string.dlg_selectplayerdialog_noplayer), mTeamSeasonCreatorGuid));

        List<GameRosterItem> recent = GameRosterItem.getRecent(database, mGameCreatorGuid, mTeamSeasonCreatorGuid,
                mPlayerType, RECENT_PLAYERS);
        mPlayers.addAll(recent);
        // Players already in the recent list are skipped, so nobody is listed twice; identity is
        // the playerCreatorGuid.
        for (GameRosterItem item : GameRosterItem.getTeamGameRoster(database, mTeamSeasonCreatorGuid)) {
            if (!isListed(recent, item.playerCreatorGuid)) {
                mPlayers.add(item);
            }
        }
    }

    private static boolean isListed(List<GameRosterItem> items, Guid playerCreatorGuid) {
        for (GameRosterItem item : items) {
            if (item.playerCreatorGuid.equals(playerCreatorGuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the player to the event screen for the button that opened the dialog and closes.
     */
    private void selectPlayer(GameRosterItem item) {
        // With any other host, no choice is passed on; the error is logged unless Flags.quiet, and
        // the dialog still closes.
        if (getActivity() instanceof EventEntryBase) {
            ((EventEntryBase) getActivity()).onPlayerSelected(mButtonId, item);
        } else if (!Flags.quiet) {
            Log.e(TAG, "selectPlayer() the dialog was not opened from an event screen.");
        }
        // dismissAllowingStateLoss still closes the dialog after the host has saved its state,
        // where dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Picks the player wearing the typed jersey. When several players wear it they stay listed
     * for the user to pick; when nobody does, the user may add the jersey as a new player.
     */
    private void selectTypedJersey() {
        // OK with nothing typed does nothing.
        if (mJersey.isEmpty()) {
            return;
        }
        List<GameRosterItem> wearers = new ArrayList<>();
        for (GameRosterItem item : mPlayers) {
            // An exact match, unlike the prefix filter in showJersey: "1" matches jersey "1" but
            // not "12".
            if (item.playerCreatorGuid != null && mJersey.equals(item.jersey)) {
                wearers.add(item);
            }
        }

        // With two or more wearers nothing happens here; showJersey has already narrowed the list
        // to them, because each exact match also starts with the typed prefix.
        if (wearers.size() == 1) {
            selectPlayer(wearers.get(0));
        } else if (wearers.isEmpty()) {
            // The lambda captures this copy, so the jersey shown in the prompt is the one added
            // even if more digits are typed while it is open.
            final String jersey = mJersey;
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getString(R.string.dlg_selectplayerdialog_addnewplayer, jersey))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> addPlayer(jersey))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

    /**
     * Shows the typed jersey and lists the players whose jersey starts with it; with nothing
     * typed the whole list shows.
     */
    private void showJersey(String jersey) {
        mJersey = jersey;
        jersey_label.setText(jersey);

        List<GameRosterItem> shown = new ArrayList<>();
        for (GameRosterItem item : mPlayers) {
            // Example: typing "1" keeps jerseys "1", "12" and "19" but drops "21"; rows with a
            // null jersey show only when nothing is typed.
            if (jersey.isEmpty() || (item.jersey != null && item.jersey.startsWith(jersey))) {
                shown.add(item);
            }
        }
        // A new adapter is built over the filtered copy on every keystroke; mPlayers itself is
        // never changed here.
        list.setAdapter(new RosterAdapter(requireContext(), R.layout.simple_list_item_2_rosterlist, android.R.id.text1, shown));
    }
}
