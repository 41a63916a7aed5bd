/*
 * Adapts the shared team dialog for football. On creation it reports its TAG as a screen view to
 * metrics, and once the base view is built it preselects index 1 of the team gender control.
 */
package com.belsanex.football.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsanex.shared.dialogs.TeamDialogFragment;

public class FootballTeamDialogFragment extends TeamDialogFragment {
    public static final String TAG = "ds.fb.FootballTeamDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenViewToMetrics(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs only after super.onCreateView has returned, and the view it returns is the
        // base view unchanged.
        mTeamGender.setSelection(1);
        return view;
    }
}
