/*
 * Tests the games list's new-game dialog. A game saved with an opponent must be stored locally,
 * pushed, and then returned by the server. Saving with no opponent must show an alert and store
 * nothing. GameHost drives the steps: createGame fills and saves the dialog, push sends pending
 * rows, and query runs SQL on the app database. A set SubmittedOn marks a row waiting to be sent;
 * after the push it is cleared and the server's gameId is kept.
 */
package com.belsanex.shared.dialogs;

import com.belsanex.football.AppHost;
import android.app.Dialog;
import android.widget.TextView;

import app.network.RestMethods;

import com.belsanex.football.GameHost;
import com.belsanex.football.dialogs.FootballGameDialog;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.GetGamesForTeamSeasonsResponse;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.enums.GameType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A game made in the games list's new-game dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameDialogTest {
    @Rule public final GameHost host = new GameHost();

    @Test
    public void newGameWithASearchedOpponentIsSavedAndReachesTheServer() throws Exception {
        host.startMain();
        GameDialog dialog = host.createGame();

        assertTrue(dialog instanceof FootballGameDialog);
        // getPosition returns -1 for an item the adapter does not hold, so the football dialog
        // offers no Tournament game type.
        assertEquals(-1, dialog.gameTypeAdapter.getPosition(GameType.Tournament));
        Contest game = host.game();
        assertEquals(Long.valueOf(10001), game.homeTeamSeasonId);
        assertEquals(Long.valueOf(10002), game.awayTeamSeasonId);
        // The opponent is found through the creator GUID stored on the game, so the searched
        // opponent must have been saved as its own team season.
        assertEquals(GameHost.OPPONENT, TeamSeason.getByCreatorGuid(host.main.database, game.awayTeamCreatorGuid).teamName);
        assertNotNull(game.SubmittedOn);

        host.push();

        game = host.game();
        assertNull(game.SubmittedOn);
        assertNotNull("the server's game id is kept", game.gameId);
        TeamSeason team = TeamSeason.getByTeamSeasonId(host.main.database, 10001L);
        // The server call runs through AppHost.inBackground and returns its result. It asks the
        // stub server for this team season's games to see what the push stored.
        GetGamesForTeamSeasonsResponse onServer = AppHost.inBackground(
                () -> RestMethods.getGamesForTeamSeasons(Collections.singleton(team), null));
        assertEquals(1, onServer.Games.size());
        // Matching both CreatorGuid and gameId ties the single server game to this local row, not
        // just to any game.
        assertEquals(game.CreatorGuid, onServer.Games.get(0).CreatorGuid);
        assertEquals(game.gameId, onServer.Games.get(0).gameId);
        assertEquals(Long.valueOf(10002), onServer.Games.get(0).awayTeamSeasonId);
    }

    @Test
    public void savingWithoutAnOpponentShowsAnErrorAndStoresNothing() throws Exception {
        host.startMain();
        GameDialog dialog = host.newGameDialog();

        dialog.mSave.performClick();

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getString(com.belsanex.shared.R.string.gamedlg_no_opponent),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.isAdded());
        // An empty games table shows the failed validation saved no partial game.
        assertEquals(0, host.query("SELECT count(*) FROM games"));
    }
}
