/*
 * Base activity for the app's screens. onCreate fetches the RoboGuice injector and opens the
 * SQLite database from it, keeping both in public fields that subclasses such as Preferences use
 * after calling super.onCreate. If the asset-backed database cannot be opened, it shows an error
 * dialog chosen by the exception text and finishes, leaving database null. sendScreenViewToMetrics
 * tags the current New Relic interaction with a screen name.
 */
package com.belsanex.shared.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.shared.SportApp;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class StatwareBaseActivity extends RoboActionBarActivity
{
  public static final String TAG = "ds.StatwareBaseActivity";
  public android.database.sqlite.SQLiteDatabase database;
  public roboguice.inject.RoboInjector injector;
  @Inject
  public com.google.android.gms.analytics.Tracker gGaTracker;
  @Inject
  public SportApp mSportApp;

  public SportApp getApp()
  {
    return mSportApp;
  }


  @NonNull
  public Tracker getTracker()
  {
    return gGaTracker;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    injector = RoboGuice.getInjector(this);

    try
    {
      database = injector.getInstance(android.database.sqlite.SQLiteDatabase.class);
    }
    catch (com.readystatesoftware.sqliteasset.SQLiteAssetHelper.SQLiteAssetException e)
    {
      if (!Flags.quiet)
      {
        Log.e(TAG, "Database initialization error", e);
      }
      // A "target folder not writable" message is reported as a storage space problem, and any
      // other open failure gets a generic support message.
      if (e.getLocalizedMessage().contains("target folder not writable"))
      {
        AndroidHelper.showIconResDialog(this, android.R.drawable.ic_dialog_alert, "Database error", "Database folder not writable, probably because there isn't enough free storage space.");
      }
      else
      {
        AndroidHelper.showIconResDialog(this, android.R.drawable.ic_dialog_alert, "Database error", "There was a problem opening the database. Please contact support.");
      }
      finish();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * Only sets the New Relic interaction name. The injected analytics tracker is not used here.
   */
  public void sendScreenViewToMetrics(@NonNull final String screenName)
  {
    com.newrelic.agent.android.NewRelic.setInteractionName(screenName);
  }
}
