/*
 * Shows a form for creating a new player on a team season or editing an existing one, then submits
 * changes and notifies the caller. setArguments stores the player and team season creator guids.
 * onCreateView binds the four text fields and two buttons, and onActivityCreated loads the team
 * season and player, choosing create mode when no player is found. Both the save button and the
 * keyboard's done action on the last field go through save(), which validates the jersey number,
 * submits a changed player to the API, broadcasts a roster update and hands the player to the
 * target fragment or activity. The dialog closes only when save() returns true.
 */
package com.belsanex.shared.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.webview.BaseDialogFragment;
import app.helper.AndroidHelper;
import app.helper.LogUtils;

import com.belsanex.shared.Data.Player;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import java.text.NumberFormat;
import java.text.ParsePosition;

public class PlayerDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {
    // ------ INNER INTERFACES ------

    /**
     * Interface for OnPlayerSaved callback.
     */
    public interface OnPlayerSavedListener {
        /**
         * Called to notify that the user successfully added/edited the player.
         */
        void onPlayerSaved(@NonNull Player player);
    }

    // ------ CONSTANTS ---------

    public static final String BUNDLE_TEAM_SEASON = "team_season";
    public static final String BUNDLE_PLAYER = "player";
    public static final String TAG = "ds.sh.PlayerDialogFrg";

    // ------ INJECTED MEMBERS ------

    /**
     * Dependency injection of {@link com.belsanex.shared.sync.SyncUtilities}.
     */
    @Inject
    @NonNull
    public SyncUtilities gSyncUtilities;

    // ------ MEMBERS ------

    public EditText mFirstName;

    public EditText mDefaultJersey;

    public EditText mLastName;

    public EditText mAlternateJersey;

    public Button mSave;

    public Button mCancel;

    /**
     * Null means create mode; save() replaces it with a new Player tied to mTeamSeason on first
     * use.
     */
    public Player mPlayer;

    /**
     * Loaded in onActivityCreated from the team season guid. save() uses its id and creator guid
     * when building a new player.
     */
    public TeamSeason mTeamSeason;

    // ------ HELPER METHODS ------

    /**
     * Loads player details into the dialog for editing.
     */
    private void loadPlayer() {
        mFirstName.setText(mPlayer.FirstName);
        mLastName.setText(mPlayer.LastName);
        mDefaultJersey.setText(mPlayer.JerseyNumber);
        mAlternateJersey.setText(mPlayer.AlternateJerseyNumber);
    }

    /**
     * Validates the entered player details and, if they changed, submits them to the API.
     * Returns false if validation fails.
     */
    private boolean save() {

        // Create new player record.
        if (mPlayer == null) {
            // The new record is assigned to mPlayer before validation. If validation then fails, a
            // later save attempt reuses this same object rather than creating another.
            mPlayer = new Player(mTeamSeason.teamSeasonId, mTeamSeason.CreatorGuid);
        }

        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String jerseyNumber = mDefaultJersey.getText().toString().trim();
        String alternateJerseyNumber = mAlternateJersey.getText().toString().trim();

        boolean isJerseyValid = false;

        // The trimmed string must be fully consumed by a locale-aware number parse. For "12" the
        // parse stops at index 2, which equals the length, so it is valid. For "12a" it stops at 2
        // of 3 and is rejected. A blank value leaves isJerseyValid false.
        if (!LogUtils.isBlank(jerseyNumber)) {
            NumberFormat formatter = NumberFormat.getInstance();
            ParsePosition pp = new ParsePosition(0);
            formatter.parse(jerseyNumber, pp);
            isJerseyValid = (jerseyNumber.length() == pp.getIndex());
        }

        if (!isJerseyValid) {
            AndroidHelper.showDialog(getActivity(), "Invalid jersey #",
                    "The jersey number is required and must be numeric.");

            // Focus moves to the offending field, and returning false keeps the dialog open.
            mDefaultJersey.requestFocus();
            return false;
        }

        // When every trimmed field matches the stored value, nothing is submitted, broadcast or
        // reported. save() still returns true in that case, so the dialog closes.
        if (!LogUtils.equalsOrBothEmpty(firstName, mPlayer.FirstName)
                || !LogUtils.equalsOrBothEmpty(lastName, mPlayer.LastName)
                || !LogUtils.equalsOrBothEmpty(jerseyNumber, mPlayer.JerseyNumber)
                || !LogUtils.equalsOrBothEmpty(alternateJerseyNumber, mPlayer.AlternateJerseyNumber)) {

            mPlayer.FirstName = firstName;
            mPlayer.LastName = lastName;
            mPlayer.JerseyNumber = jerseyNumber;
            mPlayer.AlternateJerseyNumber = alternateJerseyNumber;

            // Submit player to API.
            mPlayer.submitToApi(getDatabase(), gSyncUtilities);

            // Update players list for the team roster, etc.
            gSyncUtilities.broadcastSyncUpdate("com.belsanex.service.update_category_all_players", null);

            // Hand player to calling fragment.
            Fragment callingFrag = getTargetFragment();

            if (callingFrag != null && callingFrag instanceof OnPlayerSavedListener) {
                ((OnPlayerSavedListener)callingFrag).onPlayerSaved(mPlayer);
            }
            // Fallback is to look for calling activity.
            else if (getActivity() instanceof OnPlayerSavedListener) {
                ((OnPlayerSavedListener)getActivity()).onPlayerSaved(mPlayer);
            }
        }

        // Save was successful.
        return true;
    }

    // ------ LIFETIME ------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        // This key is absent in create mode, because setArguments stores only non-null guids.
        Guid extPlayerGuid = Guid.fromString(args.getString(BUNDLE_PLAYER), true);

        // Required
        Guid extTeamSeasonGuid = Guid.fromString(args.getString(BUNDLE_TEAM_SEASON), true);

        mTeamSeason = TeamSeason.getByCreatorGuid(getDatabase(), extTeamSeasonGuid);
        // The player lookup is scoped to the team season's creator guid. A null result switches
        // the dialog to create mode below.
        mPlayer = Player.getByCreatorGuid(getDatabase(), extPlayerGuid, mTeamSeason.CreatorGuid);

        if (mPlayer == null) {

            // A DialogFragment embedded as a plain fragment has no dialog, so the title is set
            // only when it is actually shown as one.
            if (getShowsDialog()) {
                getDialog().setTitle(R.string.dlg_create_player_title);
            }

            mSave.setText(getString(R.string.btn_create));
            mFirstName.setText("");
            mLastName.setText("");
            mDefaultJersey.setText("");
            mAlternateJersey.setText("");
        }
        else {

            if (getShowsDialog()) {
                getDialog().setTitle(R.string.dlg_edit_player_title);
            }

            mSave.setText(getString(R.string.btn_save));

            loadPlayer();
        }
    }

    @Override
    public void onClick(View view) {
        // Save closes only on success and uses the state-checked dismiss(), while cancel always
        // closes with dismissAllowingStateLoss.
        if (view.equals(mSave)) {
            if (!save()) {
                return;
            }
            dismiss();
        }
        else if (view.equals(mCancel)) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.player_dialog, container, false /* attachToRoot */);

        mFirstName = (EditText)view.findViewById(R.id.addplayer_firstname);
        mLastName = (EditText)view.findViewById(R.id.addplayer_lastname);
        mDefaultJersey = (EditText)view.findViewById(R.id.addplayer_defaultjersey);
        mAlternateJersey = (EditText)view.findViewById(R.id.addplayer_alternatejersey);
        mSave = (Button)view.findViewById(R.id.create);
        mCancel = (Button)view.findViewById(R.id.cancel);

        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // Only the last field listens for editor actions, so pressing done there acts like the
        // save button.
        mAlternateJersey.setOnEditorActionListener(this);

        return view;
    }

    /**
     * Last field is "Alternate Jersey", so if you hit "done" then it is the same thing as
     * save()-ing. This will still validate.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // A failed validation or any other action returns false, leaving the event unconsumed.
        // True is returned only after a successful save and dismiss.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (!save()) {
                return false;
            }
            dismiss();
            handled = true;
        }
        return handled;
    }

    /**
     * Loads the arguments into the core fragment.
     *
     * @param playerCreatorGuid - if null, then the dialog will be a "new player" vs. "edit player"
     *            dialog.
     * @param teamCreatorGuid - the creator guid of the team season the player belongs to.
     */
    public void setArguments(Guid playerCreatorGuid, Guid teamCreatorGuid) {

        // The message string is built only when INFO logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "init() player: " + playerCreatorGuid);
        }

        Bundle args = new Bundle();

        if (playerCreatorGuid != null) {
            args.putString(BUNDLE_PLAYER, playerCreatorGuid.toString());
        }

        // Either guid may be null, and its key is then left out of the bundle. However,
        // onActivityCreated relies on the team season being present.
        if (teamCreatorGuid != null) {
            args.putString(BUNDLE_TEAM_SEASON, teamCreatorGuid.toString());
        }

        setArguments(args);
    }
}
