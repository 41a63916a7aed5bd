package com.belsanex.shared;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.multidex.MultiDex;

import app.core.AppUpgradeThread;
import app.helper.AndroidHelper;
import app.helper.LogUtils;

import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.RoboGuice;

/**
 * Base application: sets the static instance, logging, StrictMode, New Relic, and starts the
 * upgrade thread.
 */
@Instrumented
public abstract class App extends Application implements SportApp {

	public static final String TAG = "gamecenter.shared.App";

	/**
	 * Null until onCreate runs.
	 */
	public static App mContext;

	/**
	 * Gets the application instance.
	 * 
	 * @return The running application.
	 */
	public static App getContext() {
		return mContext;
	}


	/**
	 * Decodes a resource and scales it.
	 * 
	 * @param res Resources from the application.
	 * @param resId Identifier of the resource to decode.
	 * @param reqWidth Width value to scale to.
	 * @param reqHeight Height value to scale to.
	 * @return Scaled bitmap image decoded from specified resource.
	 */
	public static Bitmap DecodeSampledBitmapFromResource(final Resources res, final int resId, final int reqWidth, final int reqHeight) {
		// first decode with inJustDecodeBounds = true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeResource(res, resId, options);

		// calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactoryInstrumentation.decodeResource(res, resId, options);
	}

	@VisibleForTesting
	public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		// Raw height and width of image
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		// The returned value is a power of two, and 1 when the image already fits. A 2000x1000
		// image asked to fit 300x300 halves to 1000x500, giving 2 and then 4, where 500/4 = 125 is
		// no longer above 300, so 4 is returned.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	@Override
	public void attachBaseContext(final Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed before any class in a secondary dex is loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so that code run by the later steps can reach getContext().
		mContext = this;
		LogUtils.configureLogging(this);
		runInStrictModeWhenApplicable();
		enableNewRelic();

		new AppUpgradeThread(this).start();
	}
	

	@Override
	public void onTerminate() {
		// Android only calls onTerminate on emulated processes, so this close cannot be relied on
		// for real devices.
		final SQLiteDatabase database = RoboGuice.getInjector(mContext).getInstance(SQLiteDatabase.class);

		if (database != null && database.isOpen()) {
			database.close();
		}

		super.onTerminate();
	}

	/**
	 * Converts a version to an api endpoint version
	 * @param endpoint The API endpoint to upgrade
	 * @param version The API version to upgrade to
	 * @return The version endpoint
	 */
	public String UpgradeEndpoint(String endpoint, final double version) {
		
		// A blank endpoint falls back to the stored REST URL.
		if (LogUtils.isBlank(endpoint)) {
			// If no URL was passed in, use the current URL as default
			endpoint = AndroidHelper.getRestUrl();
		}
		
		// Upgrade the URL from the older host format
		final Matcher oldUrlMatcher = Pattern.compile("^api\\.(gray\\.)?legacy-scores.example(.*)", Pattern.CASE_INSENSITIVE).matcher(endpoint);
		
		if (oldUrlMatcher.find()) {
			// The optional "gray." host part selects the stage host; every other match goes to the
			// production host.
			if (oldUrlMatcher.groupCount() == 2 && oldUrlMatcher.group(1) != null && "gray.".equals(oldUrlMatcher.group(1).toLowerCase(Locale.US))) {
				// Point to new URL
				endpoint = oldUrlMatcher.replaceFirst("https://api-stage.stats-service.example$2");
			} else {
				endpoint = oldUrlMatcher.replaceFirst("https://api.stats-service.example$2");
			}
		}
		
		// Match any patterns in the format (root)/vXX.XX
        final Matcher versionMatcher = Pattern.compile("^(.+)(/v[\\d.]+)$", Pattern.CASE_INSENSITIVE).matcher(endpoint);
		
		// A trailing /vX.Y segment is upgraded only when it is lower than the given version. An
		// endpoint without one gets "/v" plus the version appended.
		if (versionMatcher.find() && versionMatcher.groupCount() == 2) {
			// substring(2) drops the "/v" prefix.
			final String currentVersionStr = versionMatcher.group(2).substring(2);
			
			// Upgrade the endpoint to the current API version
			try {
				// A version that cannot be parsed leaves the endpoint as it is.
				if (Double.parseDouble(currentVersionStr) < version) {
					// Point to the current API version
					endpoint = versionMatcher.replaceFirst("$1/v" + Double.toString(version));
				}
			} catch (final NumberFormatException e) {
				// Couldn't parse the version number, do nothing
			}
		} else {
			// Add the current version to the endpoint
			endpoint += "/v" + version;
		}
		
		return endpoint;
	}

	/**
	 * Upgrades the version in the rest url to the current api version
	 */
	public void upgradeToCurrentApiVersion() {
		final String currentRestUrl = AndroidHelper.getRestUrl();
		// The target API version comes from a string resource and must parse as a double.
		final String newRestUrl = UpgradeEndpoint(currentRestUrl, Double.parseDouble(getString(R.string.rest_url_apiversion)));
		
		if (!currentRestUrl.equals(newRestUrl)) {
			Log.w(TAG, String.format(Locale.US, "Upgrading REST endpoint from \"%s\" to \"%s\"", currentRestUrl, newRestUrl));
			AndroidHelper.setRestUrl(newRestUrl);
		}
	}

	/**
	 * Sets a click listener on the view with the given id, if the activity has that view.
	 */
	static public void nullSafeSetOnClickListener(@NonNull final Activity context, @IdRes final int viewId, final View.OnClickListener clickListener) {
		final View myView = context.findViewById(viewId);
		if (myView != null) {
			myView.setOnClickListener(clickListener);
		}
	}


	/**
	 * Given a theme and an attribute, resolves that color from the theme
	 *
	 * @param theme        The theme that contains the color attribute.
	 * @param attr         The resource id of an attribute referencing a color.
	 * @param defaultColor The default color to return.
	 * @return The new color's integer value.
	 */
	@ColorInt
	public static int getColorFromAttr(@NonNull Resources.Theme theme, @AttrRes int attr, @ColorInt int defaultColor) {
		TypedArray colorArray = theme.obtainStyledAttributes(new int[]{attr});
		int newColor = colorArray.getColor(0, defaultColor);
		// The TypedArray must be recycled after use.
		colorArray.recycle();

		return newColor;
	}

	/**
	 * Given a theme and an attribute, resolves that resource from the theme
	 *
	 * @param theme        The theme that contains the resource attribute.
	 * @param attr         The resource id of an attribute referencing a resource.
	 * @return The new resource's integer value.
	 */
	public static int getThemedResourceFromAttr(@NonNull Resources.Theme theme, @AttrRes int attr) {
		TypedValue value = new TypedValue();

		theme.resolveAttribute(attr, value, true);

		// value.data holds a raw value for the attribute; its meaning depends on the attribute's
		// type.
		return value.data;
	}


	/**
	 * Given a theme's dimension attribute resource, this will return that dimension as a
	 * Float value
	 *
	 * @param theme The theme that contains this dimension resource.
	 * @param attr  The resource id of the attribute referencing a dimension value.
	 * @return The dimension represented by this resource as a Float value.
	 */
	static public float getDimensionPixelSizeFromAttr(@NonNull Activity context, @NonNull Resources.Theme theme, int attr) {
		TypedValue value = new TypedValue();
		theme.resolveAttribute(attr, value, true);
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return value.getDimension(metrics);
	}


	static public double roundToSignificantDigits(int precision, double number) {
		// precision is the number of decimal places, not significant digits. With precision 2,
		// 1.235 gives 1.24.
		return BigDecimal.valueOf(number).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Runs in StrictMode when the application is flagged debuggable or in debug mode. */
	private void runInStrictModeWhenApplicable() {
        final PackageManager manager = getPackageManager();
		try{
			// Application is flagged as "debuggable".
			if ((manager != null && (manager.getApplicationInfo(getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
					|| isDebugMode()) {
				// This applies to the main thread only; network access there kills the process.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
						.detectNetwork().penaltyLog().penaltyDeathOnNetwork().penaltyFlashScreen().build());
			}
		} catch (final PackageManager.NameNotFoundException e) {
			// Ignored: StrictMode is simply not enabled.
		}
	}

	private static class NewRelicStarter implements Runnable {

		@NonNull
		public Context context;

		public NewRelicStarter(@NonNull final Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			final String applicationToken = context.getString(R.string.NewRelicApplicationToken);

			NewRelic.withApplicationToken(applicationToken)
					.usingSsl(true)
					.withCrashReportingEnabled(true)
					.withInteractionTracing(true)
					.withLoggingEnabled(false)
					.withLocationServiceEnabled(false)
					.withHttpResponseBodyCaptureEnabled(true)
					.start(context);

			// The context is dropped after start so this runnable holds no reference to it.
			context = null;
		}
	}

	private void enableNewRelic() {
		if (!isDebugMode()) {
			BackgroundExecutor.execute((new NewRelicStarter(this)));
		}
	}

    private void installLeakCanary() {
    }

	private static class BackgroundExecutor {

		@NonNull
		public static final Executor executor = Executors.newFixedThreadPool(1);

		public static void execute(@NonNull final Runnable runnable) {
			executor.execute(runnable);
		}
	}
}
