/*
 * Checks that a score picked in EditScoresDialogFragment is stored as an Adjust event and updates
 * both the game and the scoreboard. A value over the limit must bring up an alert and leave the
 * dialog open. The GameHost rule supplies a new game and runs database queries. open() clicks a
 * score view on the event-entry screen. save() presses the dialog's primary button and drains the
 * main looper, so the save or refusal has finished before anything is asserted.
 */
package com.belsanex.shared.dialogs;

import android.widget.TextView;

import com.belsanex.football.GameHost;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A team's score set from the scoreboard (240 at most). */
@RunWith(RobolectricTestRunner.class)
public class EditScoresDialogFragmentTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void scoreSetOnTheScoreboardIsRecordedUpTo240() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);

        EditScoresDialogFragment home = open(detail, entry.change_home_score);
        assertEquals("Riverside Hawks", home.mTeam.teamName);
        assertEquals(0, home.mPicker.getValue());
        home.mPicker.setValue(7);
        save(home);
        // Only the home part changes from the new game's 00-00; the clock and the rest of the
        // scoreboard stay as they were.
        assertEquals("07-00 12:00 Q1 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals(7, host.query("SELECT points FROM events WHERE eventType = 'Adjust' AND teamSeasonId = 10001"));
        assertEquals(7, host.game().homeScore);

        EditScoresDialogFragment visitor = open(detail, entry.change_visitor_score);
        // 241 is one past the limit. The refused save must leave awayScore at 0 with the dialog
        // still added, while 240 itself is accepted below.
        visitor.mPicker.setValue(241);
        save(visitor);
        assertEquals("Score is too high. Please set to something below 240.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(visitor.isAdded());
        assertEquals(0, host.game().awayScore);
        visitor.mPicker.setValue(240);
        save(visitor);
        assertFalse(visitor.isAdded());
        assertEquals(240, host.game().awayScore);
        // Two rows: the home 7 and the visitor 240 are both marked submitted, and the refused 241
        // added none.
        assertEquals(2, host.query("SELECT count(*) FROM events WHERE eventType = 'Adjust' AND submittedOn IS NOT NULL"));
    }

    private static EditScoresDialogFragment open(GameDetail detail, android.view.View score) {
        score.performClick();
        return GameHost.dialog(detail, EditScoresDialogFragment.class);
    }

    private static void save(EditScoresDialogFragment dialog) {
        dialog.getView().findViewById(android.R.id.primary).performClick();
        ShadowLooper.idleMainLooper();
    }
}
