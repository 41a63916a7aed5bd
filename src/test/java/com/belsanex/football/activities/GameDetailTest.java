/*
 * Opens a new game and checks its three tabs, a title that names the opponent, and a subtitle that
 * starts with the game's date. It then edits the date through the game dialog and its picker and
 * records a score change. The test checks that the edited date stays in the subtitle, in the
 * stored game and, after a push, on the server. The action bar is held across all these steps, so
 * each check reads the bar that the activity keeps updating.
 */
package com.belsanex.football.activities;

import com.belsanex.football.AppHost;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.ActionBar;

import app.gamestats.GameStatsFragment;
import app.network.RestMethods;

import com.belsanex.football.GameHost;
import com.belsanex.football.R;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.dialogs.EditScoresDialogFragment;
import com.belsanex.shared.dialogs.GameDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A game opened from the games list. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void opensWithThreeTabsTitledByOpponentAndDateAndFollowsAnEditThatOutlastsAPlay() throws Exception {
        GameDetail detail = host.openNewGame();

        ActionBar bar = detail.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(detail.getString(R.string.tab_evententry), bar.getTabAt(0).getText());
        assertEquals(detail.getString(R.string.tab_plays), bar.getTabAt(1).getText());
        assertEquals(detail.getString(R.string.tab_stats), bar.getTabAt(2).getText());
        assertNotNull(GameHost.entry(detail).getView());
        assertNotNull(GameHost.fragment(detail, PlayDetail.class).getView());
        bar.selectTab(bar.getTabAt(2));
        // The stats fragment is not present the moment the tab is selected, so the test waits for
        // it.
        AppHost.waitUntil(() -> GameHost.fragment(detail, GameStatsFragment.class) != null);
        assertTrue(detail.isGameStatsVisible());
        assertEquals("vs " + GameHost.OPPONENT, bar.getTitle());
        Calendar start = Calendar.getInstance();
        start.setTime(host.game().startDateTime);
        // The format gives the abbreviated month, the unpadded day, a comma and the four-digit
        // year, all read from one Calendar through %<. Only the prefix is compared.
        assertTrue(bar.getSubtitle().toString().startsWith(String.format("%tb %<te, %<tY", start)));

        // Edit game: the dialog opens on this game; a new date is saved and the title follows it.
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_game_edit);
        GameDialog edit = GameHost.dialog(detail, GameDialog.class);
        assertEquals(GameHost.OPPONENT, edit.mOpposingTeam.getText().toString());
        edit.mDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's posted work finish before Save is pressed.
        ShadowLooper.idleMainLooper();
        edit.mSave.performClick();
        // The title changes after the save rather than at once, hence the wait.
        AppHost.waitUntil(() -> bar.getSubtitle().toString().startsWith("Mar 9, 2031"));

        // A play recorded after the edit keeps it.
        EventEntryMain entry = GameHost.entry(detail);
        entry.change_home_score.performClick();
        EditScoresDialogFragment score = GameHost.dialog(detail, EditScoresDialogFragment.class);
        score.mPicker.setValue(3);
        score.getView().findViewById(android.R.id.primary).performClick();
        ShadowLooper.idleMainLooper();
        // The score change must not bring the old date back.
        assertTrue(bar.getSubtitle().toString().startsWith("Mar 9, 2031"));
        Contest game = host.game();
        start.setTime(game.startDateTime);
        assertEquals(2031, start.get(Calendar.YEAR));
        assertEquals(3, game.homeScore);
        assertNotNull(game.SubmittedOn);
        assertEquals(Long.valueOf(10001), game.homeTeamSeasonId);
        host.push();
        TeamSeason team = TeamSeason.getByTeamSeasonId(host.main.database, 10001L);
        // The first game returned must be this one; the id check below fails if the team season
        // has a different game first.
        Contest onServer = AppHost.inBackground(() -> RestMethods.getGamesForTeamSeasons(Collections.singleton(team), null)).Games.get(0);
        assertEquals(game.gameId, onServer.gameId);
        // Equal start times show that the edited date reached the server.
        assertEquals(game.startDateTime, onServer.startDateTime);
    }
}
