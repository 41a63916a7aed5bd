/*
 * Builds plays from bare events and hands them straight to GameState, without the screens, then
 * reads score, down, distance, yardline and offense back through state(). All helpers share the
 * GameState from setUp. event creates an event for a team and reads the current offense, against
 * turns one into a defensive follow-on, penalty fills one or both fouls, play stamps and submits
 * the events as one play, and spot places the ball. Plays in a test run in sequence, so each
 * assertion starts from the state the previous play left.
 */
package com.belsanex.football.data;

import com.belsanex.football.activities.event.EventEntryBase;
import com.belsanex.football.activities.event.PlayHost;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.PassResult;
import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.football.enums.PenaltyType;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.TeamSeason;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The game-state rules the recorded plays rest on (GameState.submitPlayWithEvents and
 * updateStateToPlay over Play), with plays made of events as the event screens make them, in a
 * game opened the app's way. Yardlines are the team's own: its goal line 0, the other one 100.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    private StubServer server;
    /**
     * The entry screen's GameState; home and visitor are its two team seasons, compared with
     * equals against getOffense.
     */
    private GameState game;
    private TeamSeason home;
    private TeamSeason visitor;

    @Before
    public void setUp() throws Exception {
        server = PlayHost.start();
        game = PlayHost.entry(PlayHost.openGame()).gameState;
        home = game.home;
        visitor = game.visitor;
    }

    @After
    public void tearDown() throws Exception {
        PlayHost.stop(server);
    }

    /** An event of the team from one yardline to another, made as EventEntryBase makes them. */
    private <T extends FootballEvent> T event(FootballEventType type, TeamSeason team, int start, int end) {
        // Created through EventEntryBase.createEvent, the same path the screens use, so defaults
        // match recorded plays.
        FootballEvent event = EventEntryBase.createEvent(game.eventFactory, game, type, game.game.CreatorGuid, team, null);
        event.yardlineStart = start;
        event.yardlineEnd = end;
        // This reads the offense when the event is made, so spot must run before a play's events
        // are created, as the tests do.
        event.isOffense = team.equals(game.getOffense());
        // Passes default to complete. Other types keep whatever result the factory gives.
        if (event instanceof FootballPassEvent) ((FootballPassEvent) event).passResult = PassResult.Complete;
        // The caller's T is unchecked, so asking for the wrong type fails with a
        // ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked") T typed = (T) event;
        return typed;
    }

    /** A follow-on event of the team that did not have the ball (a tackle, a fumble caused). */
    private <T extends FootballEvent> T against(FootballEventType type, TeamSeason team, int yardline) {
        // Start and end are both the spot of the tackle or strip.
        T event = event(type, team, yardline, yardline);
        event.hasPossession = false;
        return event;
    }

    private FootballPenaltyEvent penalty(PenaltyType offensive, PenaltyType defensive, PenaltyEffect effect, int start, int end) {
        TeamSeason offense = game.getOffense();
        // The penalty event always belongs to the offense and its yards are on the offense's
        // scale, whichever side fouled. For example, start 53 with end 43 undoes a 10-yard gain.
        FootballPenaltyEvent penalty = event(FootballEventType.Penalty, offense, start, end);
        if (offensive != null) {
            penalty.offensivePenalty = offensive.penaltyName;
            // Only the offensive foul carries a loss-of-down flag here. A defensive foul sets just
            // its name and the other team.
            penalty.offensiveLossOfDown = offensive.isLossOfDown;
            penalty.offensiveTeamCreatorGuid = offense.CreatorGuid;
        }
        if (defensive != null) {
            penalty.defensivePenalty = defensive.penaltyName;
            penalty.defensiveTeamCreatorGuid = game.getOtherTeam(offense).CreatorGuid;
        }
        penalty.effect = effect;
        return penalty;
    }

    private void play(Event... events) {
        // Each event is stamped with the game's current values before the whole list is submitted
        // as one play.
        for (Event event : events) game.setValuesInEvent(event);
        game.submitPlayWithEvents(new ArrayList<>(Arrays.asList(events)));
    }

    private void spot(TeamSeason offense, int down, int toGo, int yardline) {
        game.setOffense(offense);
        game.down = down;
        game.yardsToGo = toGo;
        game.yardline = yardline;
    }

    /** "home-visitor down&toGo yardline side" of the game state. */
    private String state() {
        // The casts drop fractions, so yardsToGo and yardline print as whole yards. The side
        // letter compares the offense with the home season.
        return game.homeScore + "-" + game.visitorScore + " " + game.down + "&" + (int) game.yardsToGo + " "
                + (int) game.yardline + " " + (game.getOffense().equals(home) ? "H" : "V");
    }

    @Test
    public void downsAfterFumblesAndOnFourthDown() {
        // A fumble the offense gets back short of the line is only the next down.
        FootballRunEvent run = event(FootballEventType.Run, home, 40, 44);
        // The run goes from 40 to 44 and the home team recovers at 46. The line to gain stays at
        // 50, giving 2nd and 4 with no first down on the run.
        play(run, against(FootballEventType.FumbleCaused, visitor, 44), event(FootballEventType.Recovery, home, 44, 46));
        assertEquals("0-0 2&4 46 H", state());
        assertFalse(run.resultedInFirstDown);
        // Intercepted, then fumbled back to the passing team: its new series.
        play(event(FootballEventType.Pass, home, 46, 48), event(FootballEventType.Interception, visitor, 52, 55),
                against(FootballEventType.FumbleCaused, home, 55), event(FootballEventType.Recovery, home, 45, 47));
        // The interception's yards are the visitor's (52 to 55) and the recovery's are the home
        // team's (45 is the visitor's 55). Since the play ends with the passing team, it starts a
        // new 1st and 10 at 47.
        assertEquals("0-0 1&10 47 H", state());
        // Short on fourth down: the other team takes over at the spot.
        spot(home, 4, 3, 60);
        // The run needed 63 and reached 62, so the visitor takes over at 100 - 62 = 38.
        play(event(FootballEventType.Run, home, 60, 62));
        assertEquals("0-0 1&10 38 V", state());
    }

    @Test
    public void safetyScoresForTheDefenseAndTheTeamScoredOnKicksFromItsTwenty() {
        spot(home, 2, 8, 4);
        FootballRunEvent run = event(FootballEventType.Run, home, 4, 0);
        run.safety = true;
        run.Points = 2;
        play(run);
        // The defense scores 2, making 0-2. The home team stays on offense at its 20, because it
        // kicks next.
        assertEquals("0-2 1&10 20 H", state());
    }

    @Test
    public void puntsAndKicksNotReturned() {
        // Into the end zone: a touchback to the 20.
        play(event(FootballEventType.Punt, home, 40, 100));
        // A punt's end of 100 means the end zone, and the receiving visitor starts at its 20.
        assertEquals("0-0 1&10 20 V", state());
        // Downed at the 75: the receiving team at its 25.
        play(event(FootballEventType.Punt, visitor, 20, 75));
        // The visitor's 75 is the home team's 25 (100 - 75).
        assertEquals("0-0 1&10 25 H", state());
        // A free kick recovered by the kicking team is its ball.
        play(event(FootballEventType.Kick, home, 25, 45), event(FootballEventType.Recovery, home, 45, 46));
        // The kicking team keeps the ball at the recovery's end, 46, with a new 1st and 10.
        assertEquals("0-0 1&10 46 H", state());
    }

    @Test
    public void penaltyEffects() {
        // Declined: the play stands.
        play(event(FootballEventType.Run, home, 40, 43), penalty(null, PenaltyType.Offsides, PenaltyEffect.Declined, 43, 43));
        // The run's 3 yards count: 2nd and 7 at the 43.
        assertEquals("0-0 2&7 43 H", state());
        // Offsetting: the down is played again from the same spot.
        play(event(FootballEventType.Run, home, 43, 53), penalty(PenaltyType.Holding, PenaltyType.Offsides, PenaltyEffect.Offsetting, 53, 43));
        // The 10-yard gain to 53 is erased and the penalty ends at the start, 43, so down and
        // distance are unchanged.
        assertEquals("0-0 2&7 43 H", state());
        // In place of the play, with loss of down: five yards back and the next down.
        play(event(FootballEventType.Pass, home, 43, 43), penalty(PenaltyType.IntentionalGrounding, null, PenaltyEffect.Override, 43, 38));
        // The ball goes back 5, from 43 to 38. Loss of down takes 2nd to 3rd, and the line at 50
        // leaves 12.
        assertEquals("0-0 3&12 38 H", state());
        // Loss of down on the last down turns the ball over at the spot.
        spot(home, 4, 12, 38);
        play(event(FootballEventType.Pass, home, 38, 38), penalty(PenaltyType.IntentionalGrounding, null, PenaltyEffect.Override, 38, 33));
        // With no downs left, the ball turns over at 33, which is the visitor's 67.
        assertEquals("0-0 1&10 67 V", state());
        // A defensive foul added to a gain past the line: first down.
        play(event(FootballEventType.Run, visitor, 67, 71), penalty(null, PenaltyType.FaceMask, PenaltyEffect.Added, 71, 86));
        // The run from 67 to 71 stops short of 77, the line to gain. The face mask's 15 yards
        // reach 86, past the line, so it is a new 1st and 10.
        assertEquals("0-0 1&10 86 V", state());
    }
}
