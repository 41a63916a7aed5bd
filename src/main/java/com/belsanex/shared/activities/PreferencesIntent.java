/*
 * Intent subclass carrying the activity class that Guice injects under the name "Preferences",
 * which callers read through getActivityClass. The class sits in a transient field, not in the
 * intent's extras.
 */
package com.belsanex.shared.activities;

import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.google.inject.name.Named;

@Keep
@SuppressWarnings("unused")
public class PreferencesIntent extends Intent
{
  @NonNull
  public final transient Class<?> activity;

  @Inject
  public PreferencesIntent(@Named("Preferences") @NonNull final Class activity)
  {
    super();
    this.activity = activity;
  }

  public Class<?> getActivityClass()
  {
    return activity;
  }
}
