/*
 * Shows a dialog with a number picker for changing one team season's score and reports the chosen
 * value back to the caller. The caller first stores the team's creator guid and the starting score
 * through setArguments. onCreateView inflates the picker and wires both buttons, and
 * onActivityCreated then reads the arguments back, looks up the team and fills the picker. On
 * save, the score is range-checked and handed to the target fragment, or failing that the hosting
 * activity, before the dialog closes.
 */
package com.belsanex.shared.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.webview.BaseDialogFragment;
import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.R;
import com.belsanex.shared.controls.NumberPicker;
import com.belsanex.shared.util.Guid;

/**
 * Dialog for editing the score of a team.
 */
public class EditScoresDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    // ------ INNER INTERFACES ------

    /**
     * Interface for OnScoreChanged callback.
     */
    public interface OnScoreChangedListener {
        /**
         * The user successfully set a score on the team.
         */
        void onScoreChanged(int score, TeamSeason teamSeason);
    }

    // ------ CONSTANTS ---------

    public static final String TAG = "ds.sh.EditScoresDialog";

    /**
     * Bundle key for the initial score shown in the picker, stored as an int.
     */
    public static final String BUNDLE_SCORE = "score";

    /**
     * Bundle key for the team season's creator guid, kept in string form and parsed back with
     * Guid.fromString.
     */
    public static final String BUNDLE_TEAM_SEASON = "team_season";

    // ------ MEMBERS ------

    public TeamSeason mTeam;

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onActivityCreated, so the
     * picker already exists when the initial score is set.
     */
    public NumberPicker mPicker;

    // ------ LIFETIME ------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        Guid guid = Guid.fromString(args.getString(BUNDLE_TEAM_SEASON));
        mTeam = TeamSeason.getByCreatorGuid(getDatabase(), guid);

        // The lookup can return null. The title is then left unset and mTeam stays null, so the
        // save button only logs a warning.
        if (mTeam != null) {
            getDialog().setTitle(mTeam.teamName);
        }

        mPicker.setValue(args.getInt(BUNDLE_SCORE));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == android.R.id.closeButton) {
            dismissAllowingStateLoss();
        }
        else if (view.getId() == android.R.id.primary) {

            if (mTeam == null) {
                if (!Flags.quiet) {
                    Log.w(TAG, "User tried to save before a team had been set.");
                }
                return;
            }

            // Scores up to and including 240 pass. For example, 240 is accepted, while 241 shows
            // the error and returns without dismissing, so the user can correct the value.
            int score = mPicker.getValue();

            // Reject implausibly high scores.
            if (score > 240) {
                AndroidHelper.showDialog(
                        getActivity(),
                        "Invalid score",
                        "Score is too high. Please set to something below 240.");
                return;
            }

            // Hand score to calling fragment.
            Fragment callingFrag = getTargetFragment();

            // The target fragment wins when it implements the listener, and otherwise the activity
            // is tried. If neither implements it, the score is delivered nowhere but the dialog
            // still closes.
            if (callingFrag != null && callingFrag instanceof OnScoreChangedListener) {
                ((OnScoreChangedListener)callingFrag).onScoreChanged(score, mTeam);
            }
            // Fallback is to look for calling activity.
            else if (getActivity() instanceof OnScoreChangedListener) {
                ((OnScoreChangedListener)getActivity()).onScoreChanged(score, mTeam);
            }

            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_scores_dlg, container, false /* attachToRoot */);
        mPicker = (NumberPicker) view.findViewById(R.id.dlg_number_picker);

        // Set up button events.
        view.findViewById(android.R.id.primary).setOnClickListener(this);
        view.findViewById(android.R.id.closeButton).setOnClickListener(this);

        return view;
    }

    /**
     * Loads the target team and score into the edit team dialog.
     */
    public void setArguments(Guid teamSeasonCreatorGuid, int score) {
        // Must be called before the dialog is shown, because the arguments are read back in
        // onActivityCreated. A null guid is rejected immediately.
        if (teamSeasonCreatorGuid == null) throw new IllegalArgumentException("Missing team.");

        Bundle args = new Bundle();
        args.putString(BUNDLE_TEAM_SEASON, teamSeasonCreatorGuid.toString());
        args.putInt(BUNDLE_SCORE, score);
        setArguments(args);
    }
}
