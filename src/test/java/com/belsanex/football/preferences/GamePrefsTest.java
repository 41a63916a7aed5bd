/*
 * Opens the game's preference screen from the game screen's menu and edits three values the way
 * the edit dialog commits them. It checks that accepted values reach the game_preferences table
 * and that an out-of-range distance is refused with an error dialog. It also checks that the game
 * screen, handed RESULT_OK, redraws its scoreboard from the new values. The GameHost rule supplies
 * the new game, activity starts, database queries and scoreboard reading.
 */
package com.belsanex.football.preferences;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import app.football.preferences.GamePreferencesFragment;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The game's preferences from the game screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class GamePrefsTest {
    /**
     * Sets up and tears down the host around each test.
     */
    @Rule public final GameHost host = new GameHost();

    @Test
    public void changedPreferencesAreStoredAndReshapeTheScoreboard() throws Exception {
        GameDetail detail = host.openNewGame();
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_game_preferences);
        // The menu item only starts an activity, so the intent is captured here and started by
        // hand.
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        GamePrefs prefs = host.start(GamePrefs.class, intent);
        GamePreferencesFragment fragment = (GamePreferencesFragment) prefs.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        EditTextPreference yards = fragment.findPreference(prefs.getString(R.string.pref_key_yardstofirst));
        // The default distance before any change is 10.
        assertEquals("10", yards.getText());
        change(fragment, R.string.pref_key_yardstofirst, "8");
        change(fragment, R.string.pref_key_periodLength, "15");
        change(fragment, R.string.pref_key_kickoffYardLine, "35");
        // A distance longer than the field is refused.
        change(fragment, R.string.pref_key_yardstofirst, "101");
        assertEquals(prefs.getString(R.string.preference_body_error_yardlength),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(8, host.query("SELECT yardsToFirst FROM game_preferences"));
        assertEquals(15, host.query("SELECT periodLength FROM game_preferences"));
        assertEquals(35, host.query("SELECT kickoffYardLine FROM game_preferences"));
        // The preference screen has set RESULT_OK for the game screen to act on.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(prefs).getResultCode());

        Shadows.shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        // Lets the game screen finish the work it posts after receiving the result.
        ShadowLooper.idleMainLooper();
        EventEntryMain entry = GameHost.entry(detail);
        // Each new value shows on the board: 15 as 15:00, 8 as 1&08 and 35 as @35.
        assertEquals("00-00 15:00 Q1 1&08 @35 H", GameHost.scoreboard(entry.scoreboard));
    }

    /** As the preference's dialog does on OK. */
    private static void change(GamePreferencesFragment fragment, int key, String value) {
        EditTextPreference preference = fragment.findPreference(fragment.getString(key));
        // callChangeListener returns false when a value is refused, and then the text is never
        // set, as with the dialog's OK. Idling the looper runs any work the change posted.
        if (preference.callChangeListener(value)) preference.setText(value);
        ShadowLooper.idleMainLooper();
    }
}
