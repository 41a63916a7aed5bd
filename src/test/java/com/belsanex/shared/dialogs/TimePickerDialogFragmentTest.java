/*
 * Exercises the event-entry tab's time picker: keypad entry of minutes and seconds, quarter
 * changes, refusal of a time longer than a quarter, confirmation when the clock jumps ahead, and
 * deletion of clock events when time goes back. Each step opens a fresh picker from the
 * change_time view, clicks keys by id and then idles the looper. Results are read from the
 * scoreboard text and from events(), which lists the submitted events in play order. A quarter
 * here is 12:00, which is 720 seconds, and the game time in events is 720 minus the seconds left.
 */
package com.belsanex.shared.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The quarter and clock set in the time picker of the event-entry tab (FootballGameTimeService rules). */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogFragmentTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void clockAndQuarterSetInThePickerAreStoredAndShown() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);
        TimePickerDialogFragment picker = open(detail, entry);
        // A new game opens the picker in the first quarter with the full 12:00 on the clock.
        assertEquals("Q1 12:00", picker.mQuarterText.getText() + " " + picker.mMinutesText.getText() + ":" + picker.mSecondsText.getText());

        // Keys 1,1,0,0 fill minutes and then seconds to give 11:00. That is 660 seconds left and
        // game time 720 - 660 = 60, stored as a CLOCK_ADJUST.
        press(open(detail, entry), R.id.n1, R.id.n1, R.id.n0, R.id.n0, R.id.ok);
        assertEquals("00-00 11:00 Q1 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals("CLOCK_ADJUST q1 660 t60", events());
        // More than a quarter is refused and deletes nothing.
        press(open(detail, entry), R.id.n1, R.id.n3, R.id.n0, R.id.n0, R.id.ok);
        // 13:00 is 780 seconds, more than the 720 a quarter holds, so the entry is refused and the
        // event list below is unchanged.
        assertEquals("The time entered is invalid for the current quarter and period length preferences.",
                message(ShadowDialog.getLatestDialog()));
        assertEquals("CLOCK_ADJUST q1 660 t60", events());
        // So is more than a quarter in the next one, with no question of moving the clock on.
        press(open(detail, entry), R.id.qplus, R.id.n1, R.id.n3, R.id.n0, R.id.n0, R.id.ok);
        assertEquals("The time entered is invalid for the current quarter and period length preferences.",
                message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // The next quarter moves the clock on by more than two minutes: confirmed first.
        press(open(detail, entry), R.id.qplus, R.id.ok);
        confirm();
        assertEquals("00-00 12:00 Q2 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        // The quarter change is stored as QuarterEnded for q1, with 0 seconds left and game time
        // 720, after the earlier adjustment.
        assertEquals("CLOCK_ADJUST q1 660 t60, QuarterEnded q1 0 t720", events());
    }

    @Test
    public void theClockGoesBackOverClockEventsButNotOverARecordedPlay() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);
        // Starts from Q2 12:00 with a QuarterEnded event, so the next step goes back across the
        // quarter boundary.
        press(open(detail, entry), R.id.qplus, R.id.ok);
        confirm();

        // qminus returns to Q1 and 10:00 sets 600 seconds left, so game time is 720 - 600 = 120.
        // The later QuarterEnded stays in the list marked deleted instead of being removed.
        press(open(detail, entry), R.id.qminus, R.id.n1, R.id.n0, R.id.n0, R.id.n0, R.id.ok);
        assertEquals("00-00 10:00 Q1 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals("QuarterEnded q1 0 t720 deleted, CLOCK_ADJUST q1 600 t120", events());

        // A score adjustment is recorded at the current clock, Q1 600 t120. It is the recorded
        // play that the clock must not go back over.
        entry.change_home_score.performClick();
        EditScoresDialogFragment scores = GameHost.dialog(detail, EditScoresDialogFragment.class);
        scores.mPicker.setValue(3);
        scores.getView().findViewById(android.R.id.primary).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialogFragment picker = open(detail, entry);
        // 11:30 is earlier in the quarter than the Adjust at 10:00. The picker shows
        // dlg_confirm_advance_time instead of applying it, and with that dialog unanswered the
        // scoreboard and the events stay as they were.
        press(picker, R.id.n1, R.id.n1, R.id.n3, R.id.n0, R.id.ok);
        assertEquals(detail.getString(R.string.dlg_confirm_advance_time), message(ShadowDialog.getLatestDialog()));
        assertEquals("03-00 10:00 Q1 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals("QuarterEnded q1 0 t720 deleted, CLOCK_ADJUST q1 600 t120, Adjust q1 600 t120", events());
    }

    /** The game's events in order: type (clock type for clock events), quarter, seconds left, game time. */
    private String events() {
        StringBuilder out = new StringBuilder();
        // ifnull picks clockEventType for clock events and eventType for the rest. Only rows with
        // submittedOn set are listed, and a non-null deletedOn adds " deleted".
        try (Cursor c = host.main.database.rawQuery("SELECT ifnull(clockEventType, eventType), quarterNumber, quarterSecondsRemaining,"
                + " gameTime, deletedOn FROM events WHERE submittedOn IS NOT NULL ORDER BY playNumberInGame", null)) {
            while (c.moveToNext()) {
                // Items after the first are joined with ", ", e.g. "CLOCK_ADJUST q1 660 t60" for
                // 11:00 left in Q1.
                out.append(out.length() > 0 ? ", " : "").append(c.getString(0)).append(" q").append(c.getInt(1))
                        .append(" ").append(c.getInt(2)).append(" t").append(c.getInt(3)).append(c.isNull(4) ? "" : " deleted");
            }
        }
        return out.toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, and idles so
     * the confirmed change is applied before assertions.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TimePickerDialogFragment open(GameDetail detail, EventEntryMain entry) {
        entry.change_time.performClick();
        return GameHost.dialog(detail, TimePickerDialogFragment.class);
    }

    /**
     * All keys are clicked in order before one looper idle, so ok should come last for the entry
     * to be submitted.
     */
    private static void press(TimePickerDialogFragment picker, int... keys) {
        View view = picker.getView();
        for (int key : keys) view.findViewById(key).performClick();
        ShadowLooper.idleMainLooper();
    }
}
