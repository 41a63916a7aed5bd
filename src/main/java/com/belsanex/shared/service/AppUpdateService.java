/*
 * Looks up the newest published version of the app on the web service and keeps the last accepted
 * answer in the preferences. getLatestVersion loads that kept answer and passes the time of the
 * last answered check as the modified-since date, but only when a kept answer exists. It stores
 * each accepted answer together with a new check time, and shouldCheck measures a one-day interval
 * from that time. VersionCheckTask runs the blocking lookup on a background thread and reports the
 * result on the UI thread.
 */
package com.belsanex.shared.service;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helper.Flags;
import app.helper.LogUtils;
import app.network.RestMethods;

import com.belsanex.shared.Data.VersionsResponse;
import com.belsanex.shared.SportApp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;
import java.util.Date;

import okhttp3.OkHttpClient;

/**
 * Asks the web service for the latest published version of this app. The last answer is kept in
 * the preferences, so a check sends If-Modified-Since and a "not modified" reply gives the kept
 * answer back.
 */
public class AppUpdateService implements IAppUpdateService {

    public static final String TAG = "ds.sh.AppUpdateService";

    /**
     * Time of the last check that got an answer from the service, in ms since the epoch.
     */
    public static final String PREF_LAST_CHECK = "app_update_last_check";

    /**
     * The last version answer, as JSON.
     */
    public static final String PREF_LAST_VERSION = "app_update_last_version";

    /**
     * The automatic check runs at most once a day.
     */
    public static final long CHECK_INTERVAL_MSEC = 24L * 60 * 60 * 1000;

    @NonNull
    public final SportApp mSportApp;
    @NonNull
    public final Gson mGson;
    @NonNull
    public final OkHttpClient mHttpClient;
    @NonNull
    public final PackageInfo mPackageInfo;
    @NonNull
    public final SharedPreferences mPrefs;

    @Inject
    public AppUpdateService(@NonNull SportApp sportApp, @NonNull Gson gson, @NonNull OkHttpClient httpClient,
                            @NonNull PackageInfo packageInfo, @NonNull SharedPreferences prefs) {
        mSportApp = sportApp;
        mGson = gson;
        mHttpClient = httpClient;
        mPackageInfo = packageInfo;
        mPrefs = prefs;
    }

    /**
     * Fetches the latest version; blocks on the network, so call it off the UI thread.
     *
     * @return the latest version, or null when the check failed
     */
    @Nullable
    @Override
    public VersionsResponse getLatestVersion() {
        // A missing or unreadable kept answer is null here. That means no modified-since date and
        // nothing to fall back on below.
        VersionsResponse lastVersion = getLastVersion();
        // Without a kept answer there is nothing to fall back on, so the whole answer is asked for.
        Date modifiedSince = lastVersion == null ? null : new Date(mPrefs.getLong(PREF_LAST_CHECK, 0));
        // Sent with the sport and the device's SDK level: "debug" in debug mode, "release"
        // otherwise.
        String channel = mSportApp.isDebugMode() ? "debug" : "release";

        VersionsResponse response;
        try {
            response = RestMethods.getVersions(mSportApp.getSport(), channel, Build.VERSION.SDK_INT,
                    modifiedSince, mGson, mHttpClient);
        } catch (IOException e) {
            if (!Flags.quiet) {
                Log.w(TAG, "Version check failed", e);
            }
            // A failed call changes no preference, so shouldCheck keeps measuring from the last
            // answered check and stays true.
            return null;
        }

        // A missing response or one with errors is a failed check as well. The log shows the
        // status text, or "no response" when there is neither a response nor a status.
        if (response == null || response.hasErrors()) {
            if (!Flags.quiet) {
                Log.w(TAG, "Version check failed: " + (response == null || response.getResponseStatus() == null
                        ? "no response" : response.getResponseStatus().toString(true)));
            }
            return null;
        }

        // An answer without a version is the "not modified" reply: the kept answer still holds.
        if (LogUtils.isEmpty(response.Version)) {
            // With nothing kept, response becomes null here, so this reply ends as a failed check
            // and nothing is saved.
            response = lastVersion;
        }

        if (response != null) {
            // Fresh or reused, every accepted answer restarts the one-day interval and becomes the
            // kept JSON for the next call.
            mPrefs.edit()
                    .putLong(PREF_LAST_CHECK, System.currentTimeMillis())
                    .putString(PREF_LAST_VERSION, GsonInstrumentation.toJson(mGson, response))
                    .apply();
        }
        return response;
    }

    @Nullable
    private VersionsResponse getLastVersion() {
        String json = mPrefs.getString(PREF_LAST_VERSION, null);
        if (LogUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Stored JSON that Gson cannot parse gives null instead of an exception, so the next
            // check asks for the whole answer.
            return GsonInstrumentation.fromJson(mGson, json, VersionsResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String getCurrentVersionName() {
        return mPackageInfo.versionName == null ? "" : mPackageInfo.versionName;
    }

    @Override
    public int getCurrentVersionCode() {
        return mPackageInfo.versionCode;
    }

    /**
     * True when the last answered check is a day old or more (or there has been none).
     */
    @Override
    public boolean shouldCheck() {
        // With no stored time, the default 0 makes the difference the whole epoch time, so the
        // first check runs. Example: a last check 23 h ago gives 82,800,000 < 86,400,000, which is
        // false; at exactly 24 h the >= makes it true.
        return System.currentTimeMillis() - mPrefs.getLong(PREF_LAST_CHECK, 0) >= CHECK_INTERVAL_MSEC;
    }

    /**
     * Runs {@link IAppUpdateService#getLatestVersion()} in the background and reports on the UI
     * thread: {@link #onVersionReceived(VersionsResponse)} with the answer, or {@link #onCheckFailed()}.
     * A cancelled task reports through {@link #onCancelled()} instead.
     */
    public static abstract class VersionCheckTask extends AsyncTask<Void, Void, VersionsResponse> {

        @NonNull
        public final IAppUpdateService mService;

        public VersionCheckTask(@NonNull IAppUpdateService service) {
            mService = service;
        }

        @Override
        protected VersionsResponse doInBackground(Void... params) {
            return mService.getLatestVersion();
        }

        @Override
        protected void onPostExecute(@Nullable VersionsResponse result) {
            // Null covers every failure getLatestVersion reports: a network error, an error
            // response, or a not-modified reply with nothing kept.
            if (result == null) {
                onCheckFailed();
            } else {
                onVersionReceived(result);
            }
        }

        /**
         * The answer may be the kept one, reused after a not-modified reply.
         */
        public abstract void onVersionReceived(@NonNull VersionsResponse response);

        public abstract void onCheckFailed();
    }
}
