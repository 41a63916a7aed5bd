/*
 * Hosts a preferences fragment built from the launching intent's extras and reports RESULT_OK to
 * the caller when that fragment signals a change or the user presses Up; without extras it closes
 * at once.
 */
package com.belsanex.football.preferences;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.football.preferences.GamePreferencesFragment;
import app.helper.Flags;

import com.belsanex.shared.activities.StatwareBaseActivity;

public class GamePrefs extends StatwareBaseActivity implements GamePreferencesFragment.PreferencesChangedListener {
	
	public static final String TAG = "ds.fb.GamePrefs";
	
	@Override
	public void OnPreferencesChanged() {
		// Only records the result; the caller receives it when this activity finishes.
		setResult(RESULT_OK);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
		
		// layout resource id
		setContentView(2131493008);
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		final Bundle extras = getIntent().getExtras();
		
		if (extras == null) {
			if (! Flags.quiet) {
				Log.e(TAG, "missing extras; will now close Game Preferences before loading");
			}
			// Finishes before any fragment is added; no result is set on this path, so the caller
			// gets Android's default, RESULT_CANCELED.
			finish();
			return;
		}
		
		final GamePreferencesFragment fragment = new GamePreferencesFragment();
		// The whole extras bundle becomes the fragment's arguments, and this activity registers
		// for its change callbacks.
		fragment.setArguments(extras);
		fragment.setChangeListener(this);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int i = item.getItemId();
		if (i == android.R.id.home) {
			// Up reports RESULT_OK whether or not any preference changed.
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
}
