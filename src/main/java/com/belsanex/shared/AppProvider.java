package com.belsanex.shared;

import androidx.annotation.Keep;

import com.google.inject.Provider;

/**
 * Makes the SportApp instance available for child objects.
 */
@Keep
public class AppProvider implements Provider<SportApp> {

	public final SportApp context;
	
	/**
	 * Instantiates the provider.
	 * @param context The context object at the app level.
	 */
	public AppProvider(final SportApp context) {
		this.context = context;
	}
	
	@Override
	public SportApp get() {
		return context;
	}

}
