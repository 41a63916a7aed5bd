/*
 * Forwards androidx's onCreatePreferences to the abstract onCreatePreferencesFix with the same
 * arguments, so each subclass builds its preference screen in that one method.
 */
package app.gamestats;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

/**
 * An androidx PreferenceFragmentCompat whose subclasses build their preferences in
 * onCreatePreferencesFix.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, @Nullable String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, @Nullable String rootKey);
}
