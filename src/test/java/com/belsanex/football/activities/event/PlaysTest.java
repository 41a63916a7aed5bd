/*
 * Records each kind of play the way a user does. PlayHost.Chain taps a play button and walks its
 * screens: player, end, click, choose and penalty fill in a screen, next moves on, and clock or
 * answer closes the dialogs that follow. After each play the test checks the board string, which
 * reads home-visitor score, down&toGo, yardline, side, quarter and clock. Each test then counts
 * the plays tab, syncs, compares the server's plays, and inspects single events. setUp builds a
 * new game on a new stub server for every test and tearDown stops it, so nothing carries over from
 * one test to the next.
 */
package com.belsanex.football.activities.event;

import com.belsanex.football.R;
import com.belsanex.football.activities.EventEntryMain;
import com.belsanex.football.activities.GameDetail;
import com.belsanex.football.data.FootballPenaltyEvent;
import com.belsanex.football.data.FootballPointAfterEvent;
import com.belsanex.football.data.FootballPuntEvent;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.football.enums.PointAfterKind;
import com.belsanex.shared.Data.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.belsanex.football.activities.event.PlayHost.PLAYER1;
import static com.belsanex.football.activities.event.PlayHost.PLAYER2;
import static com.belsanex.football.activities.event.PlayHost.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each play type recorded in a game opened the app's way: the play button, its screen and the
 * follow-on screens, then the scoreboard (see PlayHost.board), the plays tab and the server. A new
 * game has the home team (the coach's: #7, #22, #54) on its 40, 1st and 10; the rival wears #12 and
 * #33. Yardlines on the screens are the team's own: its goal line 0, the other one 100.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaysTest {
    /**
     * Started by setUp and handed back to PlayHost.stop in tearDown.
     */
    private StubServer server;
    private GameDetail game;
    /**
     * The game's event entry screen: its play_run, play_pass and play_penalty buttons start the
     * chains, while special plays go through Chain.special.
     */
    private EventEntryMain entry;

    @Before
    public void setUp() throws Exception {
        server = PlayHost.start();
        game = PlayHost.openGame();
        entry = PlayHost.entry(game);
        // Every test's arithmetic starts here: no score, home team on its 40 with 1st and 10,
        // first quarter, 12:00 left.
        assertEquals("0-0 1&10 40 H 1 12:00", board(game));
    }

    @After
    public void tearDown() throws Exception {
        PlayHost.stop(server);
    }

    /**
     * The server returns events flat across all plays, in recorded order, so the index counts
     * events, not plays. After a run with its tackle, a kneel and the bad-snap run, index 3 is the
     * bad snap.
     */
    private Event serverEvent(int index) throws Exception {
        return PlayHost.serverEvents().get(index);
    }

    @Test
    public void runWithTackleKneelAndBadSnapFumbleLost() throws Exception {
        // A 4-yard gain from the 40 leaves 2nd and 6 (10 - 4). The second screen is the tackle, by
        // #12.
        new PlayHost.Chain(game, entry.play_run).player(PLAYER1, "22").end(44).next().player(PLAYER1, "12").next();
        assertEquals("0-0 2&6 44 H 1 12:00", board(game));
        // The kneel loses 2 yards, 44 to 42, so it is 3rd and 8 (6 + 2).
        new PlayHost.Chain(game, entry.play_run).click(R.id.kneel).end(42).next();
        assertEquals("0-0 3&8 42 H 1 12:00", board(game));
        // The rival strips the ball and recovers at its 65, runs to its 70 and is tackled.
        PlayHost.Chain fumble = new PlayHost.Chain(game, entry.play_run).click(R.id.badsnap).click(R.id.fumble).end(35).next();
        // In order, the screens are the fumble forced by #33, the recovery and return by #12, the
        // tackle by #54, and then the closed clock dialog. The board measures to the nearer goal
        // line, so the rival's 70 reads 30, and the turnover gives the rival 1st and 10.
        fumble.player(PLAYER1, "33").next().player(PLAYER1, "12").end(70).next().player(PLAYER1, "54").next().clock();
        assertEquals("0-0 1&10 30 V 1 12:00", board(game));
        // Three plays are listed, though the third one holds four events.
        assertEquals(3, PlayHost.playsListed(game));

        PlayHost.syncNow();
        // Within a play, events are joined by spaces, and plays are joined by "|". The kneel had
        // no tackle screen filled in, so it is a lone Run.
        assertEquals("Run Tackle|Run|Run FumbleCaused Recovery Tackle", PlayHost.serverPlays());
        FootballRunEvent badSnap = (FootballRunEvent) serverEvent(3);
        // Both flags sit on the bad-snap run event itself, not on the events that follow it.
        assertTrue(badSnap.fumble && badSnap.fumbleWasLost);
    }

    @Test
    public void passIncompleteSpikeSackInterceptionAndTouchdown() throws Exception {
        // With result_incomplete, the second screen names the defender, logged as a PassBreakup.
        // The down goes up with no gain.
        new PlayHost.Chain(game, entry.play_pass).player(PLAYER1, "7").click(R.id.result_incomplete).next()
                .player(PLAYER1, "33").next();
        assertEquals("0-0 2&10 40 H 1 12:00", board(game));
        // A spike is an incomplete pass: no gain, even with the end moved on the selector.
        new PlayHost.Chain(game, entry.play_pass).click(R.id.spike).end(45).next();
        assertEquals("0-0 3&10 40 H 1 12:00", board(game));
        // The sack goes from the 40 to the 33, a 7-yard loss on 3rd and 10, which gives 4th and
        // 17.
        new PlayHost.Chain(game, entry.play_pass).player(PLAYER1, "7").click(R.id.result_sack).end(33).next()
                .player(PLAYER1, "12").next();
        assertEquals("0-0 4&17 33 H 1 12:00", board(game));
        // Picked off at the rival's 55 and returned to its 70.
        new PlayHost.Chain(game, entry.play_pass).player(PLAYER1, "7").click(R.id.result_interception).end(45).next()
                .player(PLAYER1, "33").end(70).next().player(PLAYER1, "22").next().clock();
        // The interception gives the ball to the rival with a new 1st and 10. The return to its 70
        // reads 30 on the board.
        assertEquals("0-0 1&10 30 V 1 12:00", board(game));
        // A touchdown pass; the clock is asked, answered 9:45.
        new PlayHost.Chain(game, entry.play_pass).player(PLAYER1, "12").player(PLAYER2, "33").click(R.id.result_complete)
                .end(100).next().clock("945");
        // The rival's 6 points show on the right (home-visitor). The 0&0 at the 2 is the
        // point-after try that follows.
        assertEquals("0-6 0&0 2 V 1 09:45", board(game));
        // The two-point run is no safety: no clock asked, the rival kicks off.
        PlayHost.Chain.special(game, 3).choose(R.id.football_patType, 1).choose(R.id.fb_pat_result, 0)
                .player(PLAYER1, "33").next();
        // 2 points on top of 6 makes 0-8, and the scoring rival now shows 1st and 10 on its 40.
        assertEquals("0-8 1&10 40 V 1 09:45", board(game));
        assertEquals(6, PlayHost.playsListed(game));

        PlayHost.syncNow();
        assertEquals("Pass PassBreakup|Pass|Pass Tackle|Pass Interception Tackle|Pass|PointAfter", PlayHost.serverPlays());
        // Index 8 is the touchdown pass and index 9 is the try. The events before them are Pass,
        // PassBreakup, Pass (the spike), Pass, Tackle, Pass, Interception and Tackle.
        assertEquals(6, (int) serverEvent(8).Points);
        assertEquals(2, (int) serverEvent(9).Points);
    }

    @Test
    public void kickoffReturnedOnsideAndOutOfBounds() throws Exception {
        // Kicked to the rival's 5, returned to its 30.
        PlayHost.Chain.special(game, 0).player(PLAYER1, "7").end(95).next().player(PLAYER1, "12").end(30).next()
                .player(PLAYER1, "54").next();
        assertEquals("0-0 1&10 30 V 1 12:00", board(game));
        // The rival's onside kick from its 40 goes to its 52, where the home team falls on it.
        PlayHost.Chain.special(game, 0).player(PLAYER1, "33").click(R.id.onside).end(52).next().player(PLAYER1, "54").next()
                .next();
        assertEquals("0-0 1&10 48 H 1 12:00", board(game));
        // Out of bounds, the penalty accepted: the rival at its 35.
        PlayHost.Chain.special(game, 0).player(PLAYER1, "7").click(R.id.outofbounds).end(90).next().answer(BUTTON_POSITIVE);
        assertEquals("0-0 1&10 35 V 1 12:00", board(game));

        PlayHost.syncNow();
        // The out-of-bounds kick carries no follow-on events, so it is a lone Kick.
        assertEquals("Kick Return Tackle|Kick Recovery|Kick", PlayHost.serverPlays());
    }

    @Test
    public void puntFairCaughtThenBlocked() throws Exception {
        // The opening kickoff into the end zone: the rival starts at its 20.
        PlayHost.Chain.special(game, 0).player(PLAYER1, "7").click(R.id.touchback).next();
        // The touchback needs no end and no return screen, and the rival starts at its 20.
        assertEquals("0-0 1&10 20 V 1 12:00", board(game));
        // Punted to the home 35, fair catch; the clock moves on to the second quarter.
        PlayHost.Chain.special(game, 1).player(PLAYER1, "12").end(65).next().player(PLAYER1, "22").click(R.id.faircatch)
                .next().clock(R.id.qplus);
        assertEquals("0-0 1&10 35 H 2 12:00", board(game));
        // The home punt is blocked back to its 30; the rival recovers and runs to the 5.
        PlayHost.Chain.special(game, 1).player(PLAYER1, "7").click(R.id.football_patblocked).end(30).next()
                .player(PLAYER1, "33").end(95).next().next().clock();
        assertEquals("0-0 1&5 5 V 2 12:00", board(game));

        PlayHost.syncNow();
        assertEquals("Kick|Punt Return|Punt Recovery", PlayHost.serverPlays());
        // Index 2 is the fair-catch return, stamped with the quarter the clock dialog set.
        assertEquals(2, (int) serverEvent(2).QuarterNumber);
        // Index 3 is the blocked punt itself, followed by the rival's Recovery.
        assertFalse("a blocked punt is not returned", ((FootballPuntEvent) serverEvent(3)).returned);
    }

    @Test
    public void firstDownRunThenFieldGoalMissedAndGood() throws Exception {
        // Thirty yards to the rival's 30, then the kick from there, wide: the rival takes over at its 30.
        new PlayHost.Chain(game, entry.play_run).player(PLAYER1, "22").end(70).next().player(PLAYER1, "12").next();
        assertEquals("0-0 1&10 30 H 1 12:00", board(game));
        // No good click means the kick missed.
        PlayHost.Chain.special(game, 2).player(PLAYER1, "7").next().clock();
        assertEquals("0-0 1&10 30 V 1 12:00", board(game));
        // The rival gains 5, from its 30 to its 35, leaving 2nd and 5.
        new PlayHost.Chain(game, entry.play_run).player(PLAYER1, "33").end(35).next().player(PLAYER1, "54").next();
        assertEquals("0-0 2&5 35 V 1 12:00", board(game));
        // The good kick adds 3 to the visitor's score, and the scoring rival then shows on its 40.
        PlayHost.Chain.special(game, 2).player(PLAYER1, "12").click(R.id.good).next().clock();
        assertEquals("0-3 1&10 40 V 1 12:00", board(game));

        PlayHost.syncNow();
        assertEquals("Run Tackle|FieldGoal|Run Tackle|FieldGoal", PlayHost.serverPlays());
        // Index 0 is the home run to the 70, past the line to gain at 50.
        assertTrue(((FootballRunEvent) serverEvent(0)).resultedInFirstDown);
        // Index 3 is the rival's run. It starts at 30 in the rival's own yards, which confirms
        // where the missed kick handed over the ball.
        assertEquals(30, (int) ((FootballRunEvent) serverEvent(3)).yardlineStart);
        // Index 5 is the good field goal. Indices 2 and 4 are the missed kick and the rival run's
        // tackle.
        assertEquals(3, (int) serverEvent(5).Points);
    }

    @Test
    public void touchdownOnALateralThenTheKick() throws Exception {
        // #22 runs to the 50 and laterals to #7, who scores; the run's tackle screen stays empty.
        new PlayHost.Chain(game, entry.play_run).player(PLAYER1, "22").end(50).click(R.id.lateral).next()
                .player(PLAYER1, "7").end(100).next().next();
        assertEquals("6-0 0&0 2 H 1 12:00", board(game));
        // Item 0 of each spinner gives the kick kind and a good result, so one point makes 7-0.
        PlayHost.Chain.special(game, 3).choose(R.id.football_patType, 0).choose(R.id.fb_pat_result, 0)
                .player(PLAYER1, "7").next();
        assertEquals("7-0 1&10 40 H 1 12:00", board(game));

        PlayHost.syncNow();
        assertEquals("Run Lateral|PointAfter", PlayHost.serverPlays());
        // Index 2 is the try, following the Run and the Lateral.
        assertEquals(PointAfterKind.Kick, ((FootballPointAfterEvent) serverEvent(2)).kind);
        assertEquals(1, (int) serverEvent(2).Points);
    }

    @Test
    public void deadBallPenaltyThenHoldingFromTheSpotOfTheFoul() throws Exception {
        // The false start moves the ball back 5, from the 40 to the 35, and uses no down, so it is
        // 1st and 15.
        new PlayHost.Chain(game, entry.play_penalty).penalty(R.id.penalty_type1, "False start").next();
        assertEquals("0-0 1&15 35 H 1 12:00", board(game));
        // A run to the 45 (its tackle screen left empty) with holding at the 40: ten yards back from
        // the spot, the down again.
        new PlayHost.Chain(game, entry.play_run).player(PLAYER1, "22").end(45).click(R.id.penalty).next().next()
                .penalty(R.id.penalty_type1, "Holding").click(R.id.penalty_spotoffoul1).end(R.id.yardline_selector1, 40)
                .click(R.id.penalty_effect_override).next();
        // The line to gain stays at 50 (35 + 15). Ten yards back from the foul at the 40 is the
        // 30, which leaves 1st and 20.
        assertEquals("0-0 1&20 30 H 1 12:00", board(game));

        PlayHost.syncNow();
        assertEquals("Penalty|Run Penalty", PlayHost.serverPlays());
        // Index 2 is the holding, after the false start (0) and the run (1).
        FootballPenaltyEvent holding = (FootballPenaltyEvent) serverEvent(2);
        assertEquals(PenaltyEffect.Override, holding.effect);
        // The spot of the foul is kept in the offense's yards as picked on the selector.
        assertEquals(40, (int) holding.offensiveSpotOfFoul);
    }
}
