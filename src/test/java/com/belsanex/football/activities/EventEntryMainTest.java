/*
 * Checks that the event-entry tab's scoreboard follows possession and the periods through
 * half-time. It also checks that the board is rebuilt the same from stored events and after the
 * activity is recreated. Every period click idles the main looper before any check, since the
 * board is read right after the click.
 */
package com.belsanex.football.activities;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The event-entry tab's scoreboard, possession and period button. */
@RunWith(RobolectricTestRunner.class)
public class EventEntryMainTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void scoreboardShowsTheGameStateAndFollowsPossessionAndPeriods() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);
        assertEquals("00-00 12:00 Q1 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals("End Q1", entry.btnAdvanceQtr.getText().toString());

        entry.visitor_poss.performClick();
        assertEquals("00-00 12:00 Q1 1&10 @40 V", GameHost.scoreboard(entry.scoreboard));

        clickAndIdle(entry.btnAdvanceQtr);
        assertEquals("00-00 12:00 Q2 1&10 @40 V", GameHost.scoreboard(entry.scoreboard));
        clickAndIdle(entry.btnAdvanceQtr);
        // At half-time the clock, quarter, down and ball show blanks, and runs stay disabled until
        // the next click ends the half.
        assertEquals("half-time", "00-00 00:00 Q- -&-- @-- V", GameHost.scoreboard(entry.scoreboard));
        assertEquals(detail.getString(R.string.btn_advancequarter_endhalf), entry.btnAdvanceQtr.getText().toString());
        assertFalse(entry.play_run.isEnabled());
        clickAndIdle(entry.btnAdvanceQtr);
        assertEquals("00-00 12:00 Q3 1&10 @40 V", GameHost.scoreboard(entry.scoreboard));
        assertTrue(entry.play_run.isEnabled());

        // Two quarter ends and the end of half-time must be stored and submitted.
        assertEquals(3, host.query("SELECT count(*) FROM events WHERE eventType = 'GameClock' AND submittedOn IS NOT NULL"
                + " AND (clockEventType = 'QuarterEnded' AND quarterNumber IN (1, 2) OR clockEventType = 'HalftimeEnded')"));
        entry.loadEventEntryDataTask(true);
        // The rebuild shows H even though the visitor had the ball, so possession set by a click
        // is not kept in what is rebuilt.
        assertEquals("rebuilt from the stored events", "00-00 12:00 Q3 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        GameDetail turned = host.recreate(detail);
        assertEquals("after a rotation", "00-00 12:00 Q3 1&10 @40 H", GameHost.scoreboard(GameHost.entry(turned).scoreboard));
    }

    /**
     * Used for clicks whose scoreboard change is posted; the idle makes the change land before the
     * board is read.
     */
    private static void clickAndIdle(android.view.View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
