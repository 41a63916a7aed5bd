/*
 * Records a quarter end and a 7-point home adjustment, pushes them, then deletes the adjustment
 * from the plays tab. The delete is soft: the row leaves the list and the scoreboard, and the
 * stored event keeps a deletedOn and waits for submission. After a second push the server still
 * holds both events, the deleted one with its points.
 */
package com.belsanex.football.activities;

import com.belsanex.football.AppHost;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.network.RestMethods;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.dialogs.EditScoresDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The plays tab lists the plays and deletes one (soft, pushed). */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void playsAreListedAndADeletedPlayIsSoftDeletedAndPushed() throws Exception {
        GameDetail detail = host.openNewGame();
        EventEntryMain entry = GameHost.entry(detail);
        entry.btnAdvanceQtr.performClick();
        entry.change_home_score.performClick();
        EditScoresDialogFragment scores = GameHost.dialog(detail, EditScoresDialogFragment.class);
        scores.mPicker.setValue(7);
        scores.getView().findViewById(android.R.id.primary).performClick();
        ShadowLooper.idleMainLooper();
        // The first push sends both events, so the delete below removes an event the server
        // already has.
        host.push();

        ListView list = GameHost.fragment(detail, PlayDetail.class).getView().findViewById(R.id.play_list);
        assertEquals(2, list.getAdapter().getCount());
        // row joins the two text lines with " | ", and the quarter end has no first line.
        assertEquals(" | QuarterEnded", row(list, 0));
        assertEquals("Adjust Event | User added 7 points to RIV (RIV 7 vs LAK 0)", row(list, 1));

        // The listener is called directly with a null view; position and id 1 pick the adjustment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getCount());
        // With the adjustment gone the score goes back to 00-00, while the quarter stays Q2.
        assertEquals("00-00 12:00 Q2 1&10 @40 H", GameHost.scoreboard(entry.scoreboard));
        assertEquals(1, host.query("SELECT count(*) FROM events WHERE eventType = 'Adjust'"
                + " AND deletedOn IS NOT NULL AND submittedOn IS NOT NULL"));
        host.push();
        // The second push must clear submittedOn on every event, the deleted one included.
        assertEquals(0, host.query("SELECT count(*) FROM events WHERE submittedOn IS NOT NULL"));
        TeamSeason team = TeamSeason.getByTeamSeasonId(host.main.database, 10001L);
        List<Event> onServer = AppHost.inBackground(() -> RestMethods.getEventsForTeamSeasons(Collections.singleton(team), null, null).GameEvents);
        assertEquals(2, onServer.size());
        // This check relies on the server returning the events in recorded order, with the
        // adjustment second.
        assertNotNull(onServer.get(1).DeletedOn);
        assertEquals(7, onServer.get(1).Points.intValue());
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, which is read without laying out
        // the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }
}
