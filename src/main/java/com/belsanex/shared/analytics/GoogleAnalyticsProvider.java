/*
 * Supplies Guice with Google Analytics Tracker instances built from the global_tracker XML config.
 * The constructor stores the shared GoogleAnalytics instance in a static field. It also turns on
 * dry-run, so hits are not sent, in debug mode or when the ALLOW_GOOGLE_ANALYTICS preference is
 * false. get() depends on that field, so it must run after construction.
 */
package com.belsanex.shared.analytics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helper.AndroidHelper;

import com.belsanex.shared.App;
import com.belsanex.shared.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.newrelic.agent.android.NewRelic;

public final class GoogleAnalyticsProvider implements Provider<Tracker> {

  /**
   *  Default instance that is set up for the application.
   */
  public static @Nullable
  GoogleAnalytics mGaAnalytics = null;

  @Inject
  public GoogleAnalyticsProvider(@NonNull Application application) {
    // The cast requires the injected Application to be the app's App class, which supplies
    // isDebugMode().
    App app = (App) application;
    mGaAnalytics = GoogleAnalytics.getInstance(app);

    // Set in debug mode or when analytics are not allowed by the user.
    boolean dryRun = app.isDebugMode() || !AndroidHelper.getAppPrefBoolean("ALLOW_GOOGLE_ANALYTICS", true, app);
    mGaAnalytics.setDryRun(dryRun);

  } // GoogleAnalyticsProvider


  @Nullable
  public static GoogleAnalytics getGaAnalytics() {
    return mGaAnalytics;
  }


  @Override
  public Tracker get() {

    // Each call returns a new Tracker from the static instance that the constructor set.
    return mGaAnalytics.newTracker(R.xml.global_tracker);

  } // get


  /** Reports the given screen name as the current interaction. */
  public static void sendScreenViewToMetrics(@NonNull Tracker ta, @NonNull String screenName) {
    NewRelic.setInteractionName(screenName);

  } // sendScreenViewToMetrics


} // GoogleAnalyticsProvider
