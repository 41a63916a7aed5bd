/*
 * A Robolectric test that opens a new game's event-entry tab and edits down, distance and yardline
 * in their dialog. It checks the scoreboard after saving, after a round trip to another tab, and
 * after a clock change. A GameHost rule supplies the app, the stub service and the opened game.
 * The dialog's pickers are driven only by clicks on their step buttons, and values() reads them
 * back as one string.
 */
package app.football.dialog;

import android.view.View;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.shared.dialogs.TimePickerDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Down, distance and yard line set in their dialog from the event-entry tab. */
@RunWith(RobolectricTestRunner.class)
public class DownDistanceYardlineDialogTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void setValuesShowOnTheScoreboardAndOutlastTheOtherTabsRefresh() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);

        DownDistanceYardlineDialog dialog = open(detail, entry);
        // Defaults for a new game: first down, tens 1 and ones 0 for 10 to go, ball on the 40.
        assertEquals("1 1 0 40", values(dialog));
        // Down goes 1 → 3, tens 1 → 0 and ones 0 → 7 for 7 to go. Five taps of minus then move the
        // ball from 40 to 35, which the scoreboard shows as "3&07 @35".
        click(dialog.downPicker.upButton, 2);
        click(dialog.tensPicker.downButton, 1);
        click(dialog.onesPicker.upButton, 7);
        click(dialog.yardlineSelector.findViewById(R.id.yardline_minus), 5);
        dialog.okButton.performClick();
        assertEquals("00-00 12:00 Q1 3&07 @35 H", GameHost.scoreboard(entry.scoreboard));
        // The stats tab and back: the tab's view is made again and keeps the corrections.
        detail.mViewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        detail.mViewPager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertEquals("00-00 12:00 Q1 3&07 @35 H", GameHost.scoreboard(entry.scoreboard));

        // The clock set in its picker refreshes the plays tab; the corrections stay.
        entry.change_time.performClick();
        View clock = GameHost.dialog(detail, TimePickerDialogFragment.class).getView();
        // Keys 1, 1, 0, 0 enter 11:00 before OK.
        for (int key : new int[]{R.id.n1, R.id.n1, R.id.n0, R.id.n0, R.id.ok}) clock.findViewById(key).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00-00 11:00 Q1 3&07 @35 H", GameHost.scoreboard(entry.scoreboard));
        // Reopening shows the saved values: down 3, tens 0, ones 7, ball on 35.
        dialog = open(detail, entry);
        assertEquals("3 0 7 35", values(dialog));

        // A line to gain beyond the goal line is refused.
        click(dialog.tensPicker.upButton, 7);
        dialog.okButton.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals(detail.getString(R.string.dlg_invaliddownanddistance_msg),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refused values leave the scoreboard as it was.
        assertEquals("00-00 11:00 Q1 3&07 @35 H", GameHost.scoreboard(entry.scoreboard));
    }

    private static DownDistanceYardlineDialog open(GameDetail detail, EventEntryMain entry) {
        entry.change_down.performClick();
        return GameHost.dialog(detail, DownDistanceYardlineDialog.class);
    }

    private static String values(DownDistanceYardlineDialog dialog) {
        return dialog.downPicker.getValue() + " " + dialog.tensPicker.getValue() + " " + dialog.onesPicker.getValue()
                + " " + dialog.yardlineSelector.getEndYardline();
    }

    private static void click(View view, int times) {
        for (int i = 0; i < times; i++) view.performClick();
    }
}
