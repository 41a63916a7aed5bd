/*
 * Static helpers for an Android app: preference storage for settings, tokens, sync timestamps and
 * server URLs, dialog and intent launching, connectivity checks, device and version info, and
 * team-season revoke flags in SQLite. Nearly every method reaches the application through
 * App.mContext and reads or writes one private preferences file, so that context must be set
 * before they run. URL getters fall back to string resources and write that fallback back into
 * preferences, and the launch methods build relative paths on top of the dashboard URL. Network
 * checks consult the user's network-allowed preference before asking the system. Version and
 * system strings are computed once and cached in static fields.
 */
package app.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.belsanex.shared.App;
import com.belsanex.shared.R;
import com.belsanex.shared.activities.WebViewActivity;
import com.belsanex.shared.analytics.GoogleAnalyticsProvider;
import com.belsanex.shared.util.Guid;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Android helper methods: preferences, dialogs, URIs and device information.
 */
@Instrumented
public final class AndroidHelper {

    /**
     * Fills a metrics object from the activity's default display and compares its density bucket;
     * true for medium density (160 dpi) and every denser bucket, false only for lower ones such as
     * ldpi.
     */
    public static boolean isHighDensity(@NonNull Activity parentActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * Reads a whole asset from App.mContext into a string, decoding each chunk with the platform
     * default charset; open failures propagate as IOException to the caller.
     */
    public static String readAsset(String file) throws IOException {
        InputStream ims = App.mContext.getAssets().open(file);
        if (ims == null) {
            throw new IOException("Could not load the asset: " + file);
        }

        StringBuilder sb = new StringBuilder();
        int count;
        byte buf[] = new byte[4096];
        try {
            // Appends each chunk until read() returns -1 at end of stream; count limits the
            // decoded bytes to those actually read, so a short final chunk adds no stale buffer
            // bytes.
            while ((count = ims.read(buf)) != -1) {
                sb.append(new String(buf, 0, count));
            }
        } finally {
            // Closing in finally releases the stream even when reading throws, and a close failure
            // is swallowed so it cannot replace the read exception or the result.
            try {
                ims.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    /**
     * Creates and shows an alert dialog.
     */
    @Nullable
    public static AlertDialog createDialog(Context context, final String tag, String message, String posBtnText,
                                           final String negBtnText,
                                           DialogInterface.OnClickListener posBtnListener,
                                           DialogInterface.OnClickListener negBtnListener) {
        // The tag argument becomes the dialog title; each button is added only when its text is
        // non-null, so null text for both yields a dialog with no buttons.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .create();

        dialog.setTitle(tag);

        dialog.setMessage(message);

        if (posBtnText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, posBtnText, posBtnListener);
        }

        if (negBtnText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negBtnText, negBtnListener);
        }

        // show() throws BadTokenException when the window manager rejects the context's window
        // token, such as from an activity that is no longer running; callers then get null instead
        // of a crash and must handle it.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
        return dialog;
    }

    /**
     * Plain title-and-message dialog with one OK button, no icon and no click listener; it may
     * return null just as showIconDialog does.
     */
    public static AlertDialog showDialog(@NonNull Context ctx, final String title, final String msg) {
        return showIconDialog(ctx, null, title, msg, null);
    }

    /**
     * Displays a dialog with an optional icon.
     */
    public static AlertDialog showIconDialog(@NonNull Context ctx, @Nullable @DrawableRes Integer icno,
                                             final String title, final String msg,
                                             @Nullable DialogInterface.OnClickListener callback) {
        // The single neutral button uses the framework's OK text; callback may be null, in which
        // case the button just dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setNeutralButton(android.R.string.ok, callback);
        // icno is a boxed Integer so that null means no icon.
        if (icno != null) {
            alertDialogBuilder.setIcon(icno);
        }
        try {
            return alertDialogBuilder.show();
        } catch (WindowManager.BadTokenException ignored) {
            return null;
        }
    }

    /**
     * The int resource id is autoboxed into showIconDialog's nullable Integer, so an icon is
     * always set here.
     */
    public static AlertDialog showIconResDialog(@NonNull Context ctx, @DrawableRes int iconResId,
                                                final String title, final String msg) {
        return showIconDialog(ctx, iconResId, title, msg, null);
    }

    /**
     * Launches a URI with a view intent. Paths are resolved against the dashboard URL.
     *
     * @param ctx   the calling activity
     * @param url   the path (or full URL, if starting with http)
     * @param arg the request code (or null)
     */
    public static void launchUri2(@NonNull Activity ctx, final String url, final Integer arg) {
        final Uri uri;

        // Blank input is rejected here, before charAt(0) below is reached.
        if (LogUtils.isBlank(url)) {
            throw new IllegalArgumentException("Missing URI.");
        } else if (url.length() > 4 && url.substring(0, 4).equals("http")) { // remote url
            uri = Uri.parse(url);
        } else {
            // Relative paths get a leading slash if they lack one: with a dashboard URL D,
            // "games/5" and "/games/5" both resolve to D + "/games/5".
            uri = Uri.parse(getDashboardUrl() + ((url.charAt(0) != '/') ? "/" + url : url));
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (Log.isLoggable(APP_TAG, Log.INFO)) {
            Log.i(APP_TAG, "launchUri() launching " + uri);
        }
        // A null request code starts the activity plainly; otherwise startActivityForResult
        // delivers the result to the calling activity's onActivityResult with this code.
        if (arg == null)
            ctx.startActivity(intent);
        else {
            ctx.startActivityForResult(intent, arg);
        }
    }

    /**
     * Opens a WebViewActivity for a path on the dashboard URL.
     * @param ctx the calling activity context
     * @param url the path relative to the dashboard URL
     * @param arg the request code (or null)
     */
    public static void launchWebUri(@NonNull Activity ctx, final String url, final Integer arg) {
        final Uri uri;

        if (LogUtils.isBlank(url)) {
            throw new IllegalArgumentException("Missing URI.");
        } else {
            // Unlike launchUri2, every input is resolved against the dashboard URL, even one
            // starting with http, using the same leading-slash rule.
            uri = Uri.parse(getDashboardUrl() + ((url.charAt(0) == '/') ? url : "/" + url));
        }

        // The explicit component routes the view intent to WebViewActivity in this app instead of
        // letting the system pick a handler; the URI travels as the intent data.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri, ctx, WebViewActivity.class);
        if (Log.isLoggable(APP_TAG, Log.INFO)) {
            Log.i(APP_TAG, "launchUri() launching " + Uri.parse(getDashboardUrl() + ((url.charAt(0) != '/') ? "/" + url : url)));
        }
        if (arg == null)
            ctx.startActivity(intent);
        else {
            ctx.startActivityForResult(intent, arg);
        }
    }

    /**
     * Shows a non-cancelable loading progress dialog.
     */
    public static ProgressDialog showProgressDialog(@NonNull Context ctx) {
        // Shows at once with the indeterminate flag set and texts from string resources; the
        // caller owns the returned dialog and must dismiss it.
        ProgressDialog dlg = ProgressDialog.show(ctx,
                                  ctx.getResources().getString(R.string.dlg_progress_loading_title),
                                  ctx.getResources().getString(R.string.dlg_progress_loading),
                                  true);
        // Non-cancelable, so the back key cannot dismiss the loading dialog while work is in
        // progress.
        dlg.setCancelable(false);
        return dlg;
    }

    /**
     * Checks whether the device is online.
     * @param ctx the application context
     * @return true iff network is available and is allowed in settings
     */
    public static boolean isOnline(@NonNull Context ctx) {
        // A null ConnectivityManager is reported as offline rather than throwing; otherwise the
        // answer comes from isNetworkAvailable, which also honours the user's preference.
        final ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null && isNetworkAvailable(connectivity);
    }

    @Nullable
    public static String getPrefString(@NonNull String key) {
        // Only this getter guards against a missing App.mContext, returning null as if the key
        // were unset; the other preference accessors dereference App.mContext directly and require
        // it to be initialised.
        if(App.mContext == null) {
            return null;
        }
        // Every preference helper here opens the same private file named by PREFS_NAME, so all
        // keys share one namespace.
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getString(key, null);
    }

    public static void setPrefString(String key, String value) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getPrefString sees the new value without waiting for the write.
        editor.apply();
    }

    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);

        editor.apply();
    }

    public static void setPrefInt(String key, int value) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);

        editor.apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getInt(key, defaultValue);
    }

    /**
     * Fixed US locale keeps month names and AM/PM text in English whatever the device language;
     * SimpleDateFormat is not thread-safe, so concurrent use of these shared instances needs
     * external synchronisation.
     */
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
    /**
     * The embedded newline puts the date on one line and the time on the next.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d, yyyy\nh:mma", Locale.US);
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("M/d/yy h:mma", Locale.US);

    /**
     * The first call generates a random Guid and stores its string form; later calls parse that
     * stored string back, so the id stays stable until preferences are cleared.
     */
    public static Guid getDeviceId() {
        if (getPrefString("deviceid") == null) {
            Guid deviceId = Guid.randomGuid();
            setPrefString("deviceid", deviceId.toString());
            return deviceId;
        }

        return Guid.fromString(getPrefString("deviceid"));
    }

    public static String getDeviceToken() {
        return getPrefString("devicetoken");
    }

    /**
     * true selects a separate cached-data REST URL under its own key, seeded from
     * R.string.cached_rest_url when blank; false returns the regular URL from getRestUrl.
     */
    public static String getApiUrl(boolean useCachedDataUrl) {
        if (!useCachedDataUrl) {
            return getRestUrl();
        } else {
            String restUrl = getPrefString("gamecenter.rest_url_cached");
            if (LogUtils.isBlank(restUrl)) {
                restUrl = App.mContext.getResources().getString(R.string.cached_rest_url);
                setPrefString("gamecenter.rest_url_cached", restUrl);
            }
            return restUrl;
        }
    }

    public static void setRestUrl(String restUrl) {
        setPrefString("gamecenter.rest_url", restUrl);
    }

    /**
     * Same override-then-resource pattern as getRestUrl, under the public URL key.
     */
    public static String getPublicUrl() {
        String publicUrl = getPrefString("gamecenter.public_url");
        if (LogUtils.isBlank(publicUrl)) {
            publicUrl = App.mContext.getResources().getString(R.string.public_url);
            setPrefString("gamecenter.public_url", publicUrl);
        }
        return publicUrl;
    }

    /**
     * A stored value wins; when it is blank the resource default is used and written back, so
     * after the first call a changed resource default has no effect until setRestUrl overwrites
     * the stored value.
     */
    public static String getRestUrl() {
        String restUrl = getPrefString("gamecenter.rest_url");
        if (LogUtils.isBlank(restUrl)) {
            restUrl = App.mContext.getResources().getString(R.string.rest_url);
            setPrefString("gamecenter.rest_url", restUrl);
        }
        return restUrl;
    }

    /**
     * Same pattern as getRestUrl; launchUri2 and launchWebUri build their targets on this value,
     * so setDashboardUrl redirects every relative launch.
     */
    public static String getDashboardUrl() {
        String dashboardUrl = getPrefString("gamecenter.dashboard_url");
        if (LogUtils.isBlank(dashboardUrl)) {
            dashboardUrl = App.mContext.getResources().getString(R.string.dashboard_url);
            setPrefString("gamecenter.dashboard_url", dashboardUrl);
        }
        return dashboardUrl;
    }

    /**
     * Despite the parameter name, the value is stored as the dashboard URL.
     */
    public static void setDashboardUrl(String restUrl) {
        setPrefString("gamecenter.dashboard_url", restUrl);
    }

    public static void setAuthToken(String authToken) {
        setPrefString("authtoken", authToken);
    }

    public static String getAuthToken() {
        return getPrefString("authtoken");
    }

    public static void setFirstGameSync(Boolean played) {
        setPrefBoolean("FIRST_GAME_SYNC", played);
    }

    public static void setFirstPlayerSync(Boolean played) {
        setPrefBoolean("FIRST_PLAYER_SYNC", played);
    }

    public static void setFirstSync(Boolean firstRun) {
        setPrefBoolean("FIRST_SYNC", firstRun);
    }

    /**
     * False when the flag was never written.
     */
    public static Boolean isFirstSync() {
        return getPrefBoolean("FIRST_SYNC", false);
    }

    public static void setFirstTeamSync(Boolean played) {
        setPrefBoolean("FIRST_TEAM_SYNC", played);
    }

    /**
     * Stored as epoch milliseconds; a null date throws NullPointerException from getTime().
     */
    public static void setLastSuccessfulSync(Date now) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastsuccessfulsync", now.getTime());
        editor.apply();
    }

    /**
     * A stored value of 0, or no value at all, means no sync has been recorded.
     */
    public static Date getLastSuccessfulSync() {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastSuccessfulSyncTime = settings.getLong("lastsuccessfulsync", 0);

        if (lastSuccessfulSyncTime > 0) {
            return new Date(lastSuccessfulSyncTime);
        } else {
            // No sync yet: fall back to a fixed early date
            final Calendar cal = Calendar.getInstance(TimeZoneUtils.utc);
            // The UTC calendar is set to a fixed instant, so callers always get a Date rather than
            // null.
            cal.set(1980, Calendar.FEBRUARY, 1, 0, 0, 0);
            return cal.getTime();
        }
    }

    public static void setLastSyncMessage(String message) {
        setPrefString("lastsyncmsg", message);
    }

    /**
     * A blank stored message is normalised: the empty string is written back and returned, so
     * callers never receive null.
     */
    public static String getLastSyncMessage() {
        final String sessionId = getPrefString("lastsyncmsg");
        if (LogUtils.isBlank(sessionId)) {
            setLastSyncMessage("");
            return "";
        }

        return sessionId;
    }

    public static void setStartSync(Date now) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("start_sync", now.getTime());
        editor.apply();
    }

    /**
     * Unlike getLastSuccessfulSync, a missing or zero start time falls back to the caller's
     * defaultDate rather than a fixed instant.
     */
    public static Date getStartSync(@NonNull Date defaultDate) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastSuccessfulSyncTime = settings.getLong("start_sync", 0);

        return  (lastSuccessfulSyncTime > 0 ? new Date(lastSuccessfulSyncTime) : defaultDate);
    }

    public static void setLastLoginTime(Date now) {
        SharedPreferences settings = App.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastlogintime", now.getTime());
        editor.apply();
    }

    /**
     * The username is stored under the key getEmail reads, and the token under the key
     * getDeviceToken reads.
     */
    public static void saveCredentials(String username, String deviceToken) {
        setPrefString("email", username);
        setPrefString("devicetoken", deviceToken);
    }

    public static String getEmail() {
        return getPrefString("email");
    }

    public static void setSyncNotificationShown(boolean isSynced) {
        setPrefBoolean("SHOW_SYNC_NOTIFICATION", isSynced);
    }

    public static void setNetworkAllowed(boolean isAllowed) {
        setPrefBoolean("ALLOW_NETWORK_COMMUNICATION", isAllowed);
    }

    /**
     * Defaults to true, so network use stays allowed until it is turned off; isNetworkAvailable
     * consults this first.
     */
    public static boolean isNetworkAllowed() {
        return getPrefBoolean("ALLOW_NETWORK_COMMUNICATION", true);
    }

    public static boolean isSyncNotificationShown() {
        return getPrefBoolean("SHOW_SYNC_NOTIFICATION", false);
    }

    /**
     * Persists the choice first, then applies it to the live tracker by setting its opt-out flag
     * to the inverse, so false opts the tracker out right away.
     */
    public static void setGoogleAnalyticsEnabled(boolean isAllowed) {
        setPrefBoolean("ALLOW_GOOGLE_ANALYTICS", isAllowed);
        GoogleAnalyticsProvider.mGaAnalytics.setAppOptOut(!isAllowed);
        String message = "Google Analytics enabled: " + isAllowed;
        // The log line is suppressed when Flags.quiet is set.
        if (!Flags.quiet) {
            Log.i(APP_TAG, message);
        }
    }

    /**
     * Same lookup as getPrefBoolean, but through the supplied App instance instead of
     * App.mContext.
     */
    public static boolean getAppPrefBoolean(String key, boolean defaultValue, @NonNull App app) {
        SharedPreferences settings = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Lazily filled caches: each stays null until its getter first runs and then keeps that value
     * for as long as the class stays loaded.
     */
    public static String versionLabel;
    public static String versionName;
    public static String systemInfo;

    /**
     * Gets the software version in the format "<versionName> (<versionCode>)"
     */
    public static String getSoftwareVersion() {
        // Built only on first use; later calls return the cached label without querying the
        // package manager.
        if (versionLabel == null) {
            try {
                PackageInfo pInfo =
                        App.mContext.getPackageManager().getPackageInfo(
                                App.mContext.getPackageName(), 0);
                // Version name, a space, then the version code in parentheses: name N and code C
                // give "N (C)"; Locale.US keeps the digits ASCII.
                versionLabel = String.format(Locale.US, "%s (%d)", pInfo.versionName, pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(APP_TAG, "Package name not found", e);
                // On lookup failure the cached label becomes "-1", so later calls do not retry.
                versionLabel = "-1";
            }
        }
        return versionLabel;
    }

    /**
     * Gets a string that identifies the software running on the device (including version), plus
     * device information.
     */
    public static String getSystemInfo() {
        // Computed once, so locale or other values read here are not refreshed after the first
        // call.
        if (systemInfo == null) {
            String app = App.mContext.getResources().getString(R.string.app_name);
            // versionName is cached separately from versionLabel and reused if it is already set,
            // which skips a second package lookup.
            if (versionName == null) {
                try {
                    PackageInfo pInfo =
                            App.mContext.getPackageManager().getPackageInfo(
                                    App.mContext.getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(APP_TAG, "Package name not found", e);
                    versionName = "-1";
                }
            }
            String model = Build.MODEL;
            String vers = "Android " + Build.VERSION.RELEASE;
            String locale = Locale.getDefault().toString();
            String deviceName = Build.PRODUCT;
            // Result shape: app name and version name, then model, Android release, default locale
            // and product in parentheses, separated by semicolons.
            systemInfo = String.format("%s %s (%s; %s; %s; %s)", app, versionName, model, vers, locale, deviceName);
        }
        return systemInfo;
    }

    private static final String APP_TAG = "ds.sh.AndroidHelper";
    private static final String PREFS_NAME = "STATWARE_PREFS";

    /**
     * Convenience method to determine if the screen size is larger than large.
     */
    public static boolean isLargeScreen() {
        // Masks the size class out of screenLayout; strictly greater than large means only the
        // xlarge class returns true.
        return (App.mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Convenience method to determine if the screen size is at least large.
     */
    public static boolean isScreenAtLeastNormal() {
        // Greater than or equal to large, so large and xlarge screens return true and normal or
        // small ones return false.
        return (App.mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Checks the connectivity manager to determine if we are online. Also checks network
     * allowed preference.
     * @param connectivity   an instance of ConnectivityManager
     * @return true iff online
     */
    public static boolean isNetworkAvailable(@NonNull final ConnectivityManager connectivity) {
        // The preference is checked before the system, so with network disabled this reports
        // offline even when a connection exists.
        if (!isNetworkAllowed()) {
            return false; // user overrides
        }
        // getActiveNetworkInfo returns null when there is no default network; otherwise the
        // network must report both available and connected.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * Constant false; no state is consulted.
     */
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Gets the IDs of team seasons marked as revoked, optionally limited to a single team season.
     * @param db the database from which to fetch
     * @param calendarYear the team season ID to filter by, or null for all team seasons
     * @return the IDs of revoked team seasons
     */
    public static Set<Long> getActiveTeamSeasonIds(@NonNull SQLiteDatabase db, @Nullable Long calendarYear) {
        // Column order matters: index 0 is the id and index 1 the revoked flag read below.
        final String[] projection = {"teamSeasonId", "revoked"};

        // With a null calendarYear, both selection and arguments are null and every team_seasons
        // row is scanned; otherwise the value is bound as a teamSeasonId parameter, so the result
        // holds at most that one id.
        final String query = (calendarYear == null) ? null : "teamSeasonId=?";
        final String[] filter = (calendarYear != null) ? new String[]{calendarYear.toString()} : null;

        // The instrumentation wrapper takes the same arguments as SQLiteDatabase.query.
        final Cursor cursor = SQLiteInstrumentation.query(db, "team_seasons", projection, query, filter, null,
                null, null);
        Set<Long> teamSeasonIds = new HashSet<>();
        try {
            while (cursor.moveToNext()) {
                // Only rows whose revoked value reads as a positive integer are collected; the set
                // drops duplicate ids, and no matching rows gives an empty set.
                if (cursor.getInt(1) > 0)
                    teamSeasonIds.add(cursor.getLong(0));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return teamSeasonIds;
    }

    public static void revokeTeamSeason(@NonNull SQLiteDatabase db, long teamSeasonId) {
        ContentValues revokeValues = new ContentValues();
        // The flag is written as the string "1", which getInt in getActiveTeamSeasonIds reads as
        // 1, so the row counts as revoked.
        revokeValues.put("revoked", "1");

        String selection = "teamSeasonId=?";
        String[] selectionArgs = {String.valueOf(teamSeasonId)};
        // Updates every row with this teamSeasonId; if none match, nothing changes and no error is
        // raised.
        SQLiteInstrumentation.update(db, "team_seasons", revokeValues, selection, selectionArgs);
    }
}
