/*
 * Lets the user create or edit a team record in a dialog. The arguments carry the creator guid and
 * the reason as strings. onCreate parses them, onCreateView builds the fields and the enum-backed
 * spinners, and onActivityCreated looks the team up and either fills the fields or switches the
 * dialog to create mode. On Save, save() validates the input, writes any changes, submits the team
 * and broadcasts a my-teams update, then notifies the target fragment or, failing that, the
 * activity.
 */
package com.belsanex.shared.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.dialogs.TeamSaveListener;
import app.helper.AndroidHelper;
import app.helper.LogUtils;
import app.webview.BaseDialogFragment;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.Team;
import com.belsanex.shared.R;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.enums.Gender;
import com.belsanex.shared.enums.Reason;
import com.belsanex.shared.enums.TeamLevel;
import com.belsanex.shared.enums.TeamType;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.android.gms.analytics.Tracker;

/**
 * Dialog for editing a team: name, short code, gender, level and type. When no team exists for the
 * given creator guid, the dialog creates one, entered by hand for the given {@link Reason}. A save
 * is queued for the web service and reported to a {@link TeamSaveListener} host.
 */
public class TeamDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys; both values are stored as strings: the guid's toString and the enum's name().
     */
    public static final String BUNDLE_TEAM = "team";
    public static final String BUNDLE_REASON = "reason";
    /**
     * Also the tag that save() checks with Log.isLoggable, which on older Android versions rejects
     * tags longer than 23 characters.
     */
    public static final String TAG = "ds.sh.TeamDialogFrg";

    /**
     * These views are bound in onCreateView and are null before it runs.
     */
    public EditText mTeamName;
    public EditText mTeamShortCode;
    public Spinner mTeamGender;
    public Spinner mTeamLevel;
    public Spinner mTeamType;
    public Button mSave;
    public Button mCancel;

    /**
     * When set, it becomes the CreatorGuid of a team created on save.
     */
    @Nullable
    public Guid mTeamCreatorGuid;
    @Nullable
    public Reason mReason;
    /**
     * Null until onActivityCreated finds a team. In create mode it stays null until save() builds
     * a new Team, and later saves then edit that same instance.
     */
    @Nullable
    public Team mTeam;

    public TeamDialogFragment() {
    }

    /**
     * Loads the arguments into the fragment.
     *
     * @param teamCreatorGuid the team to edit; a team not found (or null) is created
     * @param reason          why the team is entered by hand; may be null
     */
    public void setArguments(@Nullable Guid teamCreatorGuid, @Nullable Reason reason) {
        // A null input leaves its key unset, so getString returns null for it when the arguments
        // are read back.
        Bundle args = new Bundle();
        if (teamCreatorGuid != null) {
            args.putString(BUNDLE_TEAM, teamCreatorGuid.toString());
        }
        if (reason != null) {
            args.putString(BUNDLE_REASON, reason.name());
        }
        // This delegates to the framework's setArguments(Bundle), so it must be called before the
        // fragment is added and its state saved.
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTeamCreatorGuid = Guid.fromString(args.getString(BUNDLE_TEAM), true);
            // For example, "doNotSeeOpponent" gives Reason.doNotSeeOpponent. A missing key gives
            // null, which later means the generic create title and isMyTeam set to 1.
            mReason = Reason.getByEnumName(args.getString(BUNDLE_REASON));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog machinery attaches the returned view itself, so it is not attached to
        // container here.
        View view = inflater.inflate(R.layout.team_dialog, container, false /* attachToRoot */);

        mTeamName = view.findViewById(R.id.addteam_name);
        mTeamShortCode = view.findViewById(R.id.addteam_shortcode);
        mTeamGender = view.findViewById(R.id.addteam_gender);
        mTeamLevel = view.findViewById(R.id.addteam_level);
        mTeamType = view.findViewById(R.id.addteam_type);
        mSave = view.findViewById(R.id.create);
        mCancel = view.findViewById(R.id.cancel);

        // Spinner positions are the enum ordinals.
        mTeamGender.setAdapter(newAdapter(Gender.values()));
        mTeamLevel.setAdapter(newAdapter(TeamLevel.values()));
        mTeamType.setAdapter(newAdapter(TeamType.values()));

        // Both buttons go to onClick, which tells them apart by identity.
        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        return view;
    }

    /**
     * ArrayAdapter shows each value by toString, so the spinners show constant names such as "JV".
     * getSelectedItem returns the enum itself, which save() casts back.
     */
    private <T> ArrayAdapter<T> newAdapter(T[] values) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookup runs here, after onCreateView, because loadTeam writes into the views.
        mTeam = Team.getByCreatorGuid(getDatabase(), mTeamCreatorGuid);

        if (mTeam == null) {
            // A team entered because the opponent could not be found is created as an opponent.
            int title = mReason == Reason.doNotSeeOpponent
                    ? R.string.dlg_team_edit_create_opponent : R.string.createteam;
            // When the fragment is embedded as a plain fragment there is no dialog to give a
            // title.
            if (getShowsDialog()) {
                getDialog().setTitle(title);
            }
            mSave.setText(getString(R.string.btn_create));
        } else {
            if (getShowsDialog()) {
                getDialog().setTitle(R.string.dlg_team_edit);
            }
            mSave.setText(getString(R.string.btn_save));
            loadTeam();
        }
    }

    /**
     * Loads the team into the fields; the stored values override the spinners' defaults.
     */
    private void loadTeam() {
        // These values become the baseline that save() compares against. A null gender leaves the
        // spinner at position 0 (Girls), so a later save counts Girls != null as a change and
        // stores Girls.
        mTeamName.setText(mTeam.teamName);
        mTeamShortCode.setText(mTeam.teamAcronym);
        if (mTeam.gender != null) {
            mTeamGender.setSelection(mTeam.gender.ordinal());
        }
        if (mTeam.level != null) {
            mTeamLevel.setSelection(mTeam.level.ordinal());
        }
        if (mTeam.teamType != null) {
            mTeamType.setSelection(mTeam.teamType.ordinal());
        }
    }

    /**
     * Validates the fields and, for a new team or a change, saves the team and queues it for the
     * web service. Returns false if validation fails.
     */
    private boolean save() {
        // Trimming makes an all-space name count as blank, and keeps surrounding spaces from
        // counting as a change.
        String name = mTeamName.getText().toString().trim();
        String shortCode = mTeamShortCode.getText().toString().trim();
        Gender gender = (Gender) mTeamGender.getSelectedItem();
        TeamLevel level = (TeamLevel) mTeamLevel.getSelectedItem();
        TeamType type = (TeamType) mTeamType.getSelectedItem();

        // On a blank name nothing is written and mTeam is left untouched. The dialog stays open
        // because onClick returns before dismiss.
        if (LogUtils.isBlank(name)) {
            AndroidHelper.showDialog(getActivity(), getString(R.string.hdr_error),
                    getString(R.string.err_team_name_required));
            mTeamName.requestFocus();
            return false;
        }

        // Computed before mTeam is replaced, because mTeam is no longer null after the next block
        // and the debug log still needs to know.
        boolean isNew = mTeam == null;
        if (isNew) {
            mTeam = new Team();
            // With a null guid, the new Team keeps whatever CreatorGuid it was constructed with.
            if (mTeamCreatorGuid != null) {
                mTeam.CreatorGuid = mTeamCreatorGuid;
            }
            mTeam.sport = App.mContext.getSport();
            mTeam.reason = mReason;
            // A team entered because the opponent could not be found is not one of the user's teams.
            mTeam.isMyTeam = mReason == Reason.doNotSeeOpponent ? 0 : 1;
        }

        // Text fields are compared with equalsOrBothEmpty and enums by identity. For example, an
        // existing team whose level changes from Varsity to JV is saved. An unchanged team is
        // neither submitted nor broadcast, and the listener is not called.
        if (isNew
                || !LogUtils.equalsOrBothEmpty(name, mTeam.teamName)
                || !LogUtils.equalsOrBothEmpty(shortCode, mTeam.teamAcronym)
                || gender != mTeam.gender
                || level != mTeam.level
                || type != mTeam.teamType) {

            // These fields are written onto the instance that was just compared, so a second click
            // compares against the newly saved values.
            mTeam.teamName = name;
            mTeam.teamAcronym = shortCode;
            mTeam.gender = gender;
            mTeam.level = level;
            mTeam.teamType = type;

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "save() - team " + mTeam.CreatorGuid + (isNew ? " created" : " changed"));
            }

            // The same SyncUtilities instance is used both to submit the team and to send the
            // broadcast.
            SyncUtilities syncUtilities = getInjector().getInstance(SyncUtilities.class);
            mTeam.submitToApi(getDatabase(), syncUtilities);

            // Update the team lists (the main screen's team picker etc.).
            syncUtilities.broadcastSyncUpdate("com.belsanex.service.update_category_my_teams", mTeam.CreatorGuid);

            // The target fragment takes precedence and the activity is the fallback. If neither
            // implements TeamSaveListener, the team is still saved and no one is told. The first
            // argument passed is always true.
            Fragment callingFrag = getTargetFragment();
            if (callingFrag instanceof TeamSaveListener) {
                ((TeamSaveListener) callingFrag).onTeamSaved(true, mTeam.CreatorGuid);
            } else if (getActivity() instanceof TeamSaveListener) {
                ((TeamSaveListener) getActivity()).onTeamSaved(true, mTeam.CreatorGuid);
            }
        }
        // Also true for an unchanged team, so the dialog closes.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mSave)) {
            if (!save()) {
                return;
            }
            // The dialog is dismissed only after save() succeeds.
            dismiss();
        } else if (view.equals(mCancel)) {
            // Cancel writes nothing, and it can close the dialog even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Reports the screen to the metrics, under the given name.
     */
    public void sendScreenViewToMetrics(@NonNull String screenName) {
        // The Tracker is fetched from the injector on every call.
        GoogleAnalyticsProvider.sendScreenViewToMetrics(getInjector().getInstance(Tracker.class), screenName);
    }
}
