package com.belsanex.shared.fragments;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.webview.WebBaseFragment;

import com.belsanex.shared.SportApp;
import com.belsanex.shared.activities.StatwareBaseActivity;


import roboguice.inject.RoboInjector;

/**
 * Base fragment that reaches the app, the database and the injector through the typed parent
 * activity.
 */
public class StatwareBaseFragment extends WebBaseFragment {

    public static final String TAG = "ds.sh.StatwareFragment";

    /**
     * The context in which the activity is working.
     */
    public StatwareBaseActivity mActivity;

    public StatwareBaseFragment() {

    }

    /**
     * Gets the application instance.
     * @return The application instance.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    public SportApp getApp() {
        return getParentActivity().getApp();
    }

    /**
     * Gets the application database instance.
     * @return The application database instance.
     */
    public SQLiteDatabase getDatabase() {
        return getParentActivity().database;
    }

    /**
     * Gets the injector of the parent activity.
     * @return The injector.
     */
    public RoboInjector getInjector() {
        return getParentActivity().injector;
    }

    /**
     * Gets the parent activity (typed version of {@link #getActivity()})
     * for easy access to typed properties and methods.
     * @return The typed parent activity.
     */
    public StatwareBaseActivity getParentActivity(){
        // The host activity is cached on first use; before the fragment is attached it is null and
        // later calls try again.
        if(mActivity == null){
            // This cast throws ClassCastException if the host is not a StatwareBaseActivity.
            mActivity = (StatwareBaseActivity)getActivity();
        }

        return mActivity;
    }

    public void sendScreenViewToMetrics(@NonNull String screenName) {
        // Uses only the cached activity, so nothing is sent until getParentActivity has run at
        // least once.
        if(mActivity != null) {
            mActivity.sendScreenViewToMetrics(screenName);
        }
    }
}
