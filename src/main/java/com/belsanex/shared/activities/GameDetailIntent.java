/*
 * Carries an injected activity class bound under the name "GameDetail", so shared code can open
 * the game detail screen through createIntent without naming its class.
 */
package com.belsanex.shared.activities;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.google.inject.Inject;
import com.google.inject.name.Named;

@Keep
public class GameDetailIntent extends Intent {

	public	final transient Class<?> activity;
	
	
	@Inject
	public GameDetailIntent(@Named("GameDetail") final Class activity) {
		super();
		this.activity = activity;
	}
	
	
	public Intent createIntent(final Context context) {
		// Builds a new explicit Intent for that class.
		return new Intent(context, activity);
	}
	
}
