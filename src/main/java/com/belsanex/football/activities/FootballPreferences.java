/*
 * Shared preferences screen that also reports a screen view to metrics, under its TAG, each time
 * it is created.
 */
package com.belsanex.football.activities;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.belsanex.shared.activities.Preferences;

@Keep
public class FootballPreferences extends Preferences
{
	public static final String TAG = "ds.bb.FootballPreferences";

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
	}
}
