/*
 * Tracks the score, clock, down, distance, field position and possession of one football game, and
 * rebuilds them from the events saved in the database. setGame loads the preferences and the last
 * play number, then updateStateToLastPlay groups the saved events into plays and replays them
 * through updateStateToPlay. submitPlayWithEvents numbers and submits a new play's events, appends
 * the play, folds it into the state and writes any score change to the game record.
 * setValuesInEvent stamps the current state onto events before they are submitted. setGame must
 * run before the other calls, because it sets prefs, game and the teams that they read.
 */
package com.belsanex.football.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.football.event.ui.Navigation;
import app.network.Marker;
import app.helper.AndroidHelper;
import app.helper.CircularList;
import app.helper.LogUtils;
import app.text.MessageBuilder;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for keeping track of the score and current state of the game.
 */
public class GameState implements Marker {

    /**
     * Log tag used by setValuesInEvent.
     */
    public static final String TAG = "ds.fb.GameState";

    /**
     * Filled by injection; these four must be set before setGame, which reads the database and the
     * preference factory.
     */
    @Inject public IEventFactory eventFactory;
    @Inject public IGamePreferenceFactory gamePreferenceFactory;
    @Inject public SQLiteDatabase gDatabase;
    @Inject public SyncUtilities gSyncUtilities;
    public TeamSeason home;
    /**
     * leftTeam and rightTeam are kept as a pair by setLeftTeam, which always sets rightTeam to the
     * other team of leftTeam.
     */
    public TeamSeason leftTeam;
    /**
     * Recomputed from each replayed play by updateStateToPlay; setValuesInEvent falls back to it
     * when an event has no team.
     */
    public TeamSeason offense;
    public TeamSeason rightTeam;
    public TeamSeason visitor;
    public Contest game;
    public FootballGamePreference prefs;
    public int quarter;
    /**
     * Set to -1 at halftime, at game end, and once a QuarterEnded event moves the quarter past the
     * regular periods; otherwise seconds left in the period.
     */
    public int quarterSecondsRemaining;
    public boolean halftime;
    public boolean gameEnded;
    /**
     * Copied from the replayed play; submitPlayWithEvents compares them with the game record to
     * decide whether to save it.
     */
    public int homeScore;
    public int visitorScore;
    // -- Play state
    public double playNumber;
    /**
     * 0 while a try after a touchdown is pending, -1 after the game ends, otherwise a down from 1
     * to prefs.downs.
     */
    public int down;
    // WARN These two are real numbers but are treated as integers mostly.
    public float yardsToGo;
    /**
     * Whenever possession changes the code mirrors this as fieldLength - yardline, e.g. 30 on a
     * 100-yard field becomes 70 for the new offense.
     */
    public float yardline;
    /**
     * The last play passed to updateStateToPlay, including clock or timeout plays;
     * submitPlayWithEvents hands it to the next Play it builds.
     */
    public Play currentPlay;
    public Play activePlay;
    /**
     * Each team starts with 3; a play supplies these through timeOutsRemainingForTeam, and
     * halftime or game end sets them to 0.
     */
    public int timeoutRemainForHome;
    public int timeoutRemainForVisitor;
    /**
     * Rebuilt from the database by updateStateToLastPlay and appended to by submitPlayWithEvents.
     */
    public List<Play> plays;
    // Input-related objects
    public CircularList<Navigation> navigation;


    // -- Helper methods
    private double getLastPlayNumber() {
        // Reads the last play number this device recorded for this game; setGame uses it as a
        // starting point that the replay may raise.
        return FootballEvent.getLastEventPlayNumberByDeviceGuid(gDatabase, game.CreatorGuid,
         AndroidHelper.getDeviceId());
    }

    /**
     * Rounds to the nearest yard, then keeps values below getHalfFieldYards and turns the others
     * into fieldLength minus the value; e.g. if half is 50 on a 100-yard field, 62.4 rounds to 62
     * and returns 38.
     */
    public static float normalizedYardline(FootballGamePreference prefs, float yardline) {
        float yl = Math.round(yardline);
        if(yl < prefs.getHalfFieldYards()) { return yl; }
        else { return prefs.fieldLength - yl; }
    }

    /**
     * Same folding as the float version, without rounding; with half 50 on 100 yards, 50 itself
     * returns 100 - 50 = 50.
     */
    public static int normalizedYardline(FootballGamePreference prefs, int yardline) {
        if(yardline < prefs.getHalfFieldYards()) { return yardline; }
        else { return prefs.fieldLength - yardline; }
    }

    /**
     * Marks exactly one event as having earned the first down: the penalty if there is one,
     * otherwise whichever of run and pass came first in the play, otherwise the single non-null
     * one. An event is saved again only when its flag actually changes, so repeated replays do not
     * resubmit it.
     */
    private void setFirstDownFlagOnFirstEventWithPenalty(FootballPenaltyEvent penalty, FootballRunEvent run, FootballPassEvent pass) {
        if (penalty != null) {
            if (!penalty.resultedInFirstDown) {
                penalty.resultedInFirstDown = true;
                penalty.submitToApi(gDatabase, gSyncUtilities);
            }
        } else if (run != null && pass != null) {
            // Earlier event number wins; a tie goes to the pass.
            if (run.EventNumberInPlay < pass.EventNumberInPlay) {
                if (!run.resultedInFirstDown) {
                    run.resultedInFirstDown = true;
                    run.submitToApi(gDatabase, gSyncUtilities);
                }
            } else {
                if (!pass.resultedInFirstDown) {
                    pass.resultedInFirstDown = true;
                    pass.submitToApi(gDatabase, gSyncUtilities);
                }
            }
        } else if (run != null) {
            if (!run.resultedInFirstDown) {
                run.resultedInFirstDown = true;
                run.submitToApi(gDatabase, gSyncUtilities);
            }
        } else if (pass != null) {
            if (!pass.resultedInFirstDown) {
                pass.resultedInFirstDown = true;
                pass.submitToApi(gDatabase, gSyncUtilities);
            }
        }
    }

    /**
     * Updates the state to reflect a new play. Increments the down we're on and updates the
     * yardline.
     *
     * @param play
     *            Play that has just been submitted.
     */
    private void updateStateToPlay(Play play) {
        // Set before any early return so toString and the next submitted play see this play, even
        // when it is a clock or empty play.
        currentPlay = play;
        // A null or empty play resets to the opening kickoff: home on offense and on the left,
        // first down, full yards to go, quarter 1, scores 0 and three timeouts each.
        if (play == null || play.isEmpty()) {
            setLeftTeam(offense = home);
            down = 1;
            yardsToGo = prefs.yardsToFirst;
            yardline = prefs.kickoffYardLine;
            quarter = 1;
            // We update halftime whenever, just to be sure.
            endHalftime();
            homeScore = 0;
            visitorScore = 0;
            timeoutRemainForHome = 3;
            timeoutRemainForVisitor = 3;
            gameEnded = false;
            return;
        }
        // The play whose field state is read; it is the play passed in unless timeouts move it
        // back to an earlier play.
        Play workingPlay = play;

        // Check to see if the play is a game clock event. If so, we need to handle adjustments to
        // state.
        ClockEvent gameClockEvent = (ClockEvent)play.findFirstEventByType(EventType.GameClock);
        // Clock events are handled first and most of them return early, so they never touch the
        // down, distance or yardline logic below.
        if (gameClockEvent != null) {
            // There can be multiple sequential timeout events. Go backward from this play until
            // we stop finding timeouts, and take the state from the last play before them.
            if (gameClockEvent.gameClockEventType.equals(ClockEventType.Timeout) ||
                    gameClockEvent.gameClockEventType.equals(ClockEventType.OfficialTimeout)) {
                // Example: for plays A, T1, T2 where T1 and T2 are timeouts, the walk goes T2, T1,
                // then stops at A, which becomes workingPlay. If every play back to the start is a
                // timeout, walker becomes null and only currentPlay changes.
                Play walker = play;
                boolean timeoutFound = true;
                while(walker != null && timeoutFound) {
                    timeoutFound = false;
                    ClockEvent clockEvent = (ClockEvent) walker.findFirstEventByType(EventType.GameClock);
                    if (clockEvent != null
                            && (clockEvent.gameClockEventType.equals(ClockEventType.Timeout)
                            || clockEvent.gameClockEventType.equals(ClockEventType.OfficialTimeout))) {
                        timeoutFound = true;
                        walker = walker.mPreviousPlay;
                    }
                }
                if(walker == null) {
                    // Ran out of plays.
                    return;
                }
                workingPlay = walker;
            } else if (gameClockEvent.gameClockEventType.equals(ClockEventType.EndGame)) {
                // End of game uses -1 for clock, down, yardline and yards to go, keeps the play's
                // score and clears both teams' timeouts.
                gameEnded = true;
                quarterSecondsRemaining = -1;
                down = -1;
                yardline = -1;
                yardsToGo = -1;
                homeScore = play.getScoreForHome();
                visitorScore = play.getScoreForVisitor();
                timeoutRemainForHome = 0;
                timeoutRemainForVisitor = 0;
                return;
            } else if (gameClockEvent.gameClockEventType.equals(ClockEventType.CLOCK_ADJUST)) {
                // A clock adjustment only sets the clock; the ball stays where it was.
                quarter = gameClockEvent.QuarterNumber;
                // Returns before the scores and timeouts are copied, so those keep their previous
                // values.
                quarterSecondsRemaining = gameClockEvent.QuarterSecondsRemaining;
                return;
            } else if (gameClockEvent.gameClockEventType.equals(ClockEventType.HalftimeStarted) ||
                    (gameClockEvent.gameClockEventType.equals(ClockEventType.QuarterEnded) &&
                            quarter == (prefs.useHalves ? 1 : 2))) {
                // A QuarterEnded counts as halftime here only when the state's current quarter
                // closes the first half (1 with halves, 2 with quarters); the QuarterEnded branch
                // below checks the event's own QuarterNumber instead.
                startHalftime();
                return;
            } else if (gameClockEvent.gameClockEventType.equals(ClockEventType.HalftimeEnded)) {
                // The second half starts from a kickoff in quarter 2 with halves or 3 with
                // quarters, with a full period on the clock, e.g. a 12-minute period gives 720
                // seconds.
                endHalftime();
                gameEnded = false;
                down = 1;
                // WARN Teams need to be updated by caller.
                yardsToGo = prefs.yardsToFirst;
                yardline = prefs.kickoffYardLine;
                quarter = prefs.useHalves ? 2 : 3;
                quarterSecondsRemaining = prefs.periodLength * 60;
                homeScore = play.getScoreForHome();
                visitorScore = play.getScoreForVisitor();
                timeoutRemainForHome = 3;
                timeoutRemainForVisitor = 3;
                return;
            } else if(gameClockEvent.gameClockEventType.equals(ClockEventType.QuarterEnded)) {
                // The event's quarter ending the first half starts halftime; any other quarter end
                // moves on to the next period.
                if(gameClockEvent.QuarterNumber == (prefs.useHalves ? 1 : 2)) {
                    startHalftime();
                } else {
                    // E.g. with quarters, the end of quarter 4 gives 5, which is above 4, so the
                    // else branch runs.
                    quarter = gameClockEvent.QuarterNumber + 1;
                    if(quarter <= (prefs.useHalves ? 2 : 4)) {
                        quarterSecondsRemaining = (prefs.periodLength * 60);
                        // Inside the regular periods only the clock and timeouts change; the ball
                        // stays where it was.
                        timeoutRemainForHome = play.timeOutsRemainingForTeam(home.CreatorGuid);
                        timeoutRemainForVisitor = play.timeOutsRemainingForTeam(visitor.CreatorGuid);
                    } else {
                        // Beyond the regular periods: first down at the fixed 20-yard line, no
                        // clock and no timeouts.
                        down = 1;
                        yardsToGo = prefs.yardsToFirst;
                        yardline = 20;
                        quarterSecondsRemaining = -1;
                        timeoutRemainForHome = 0;
                        timeoutRemainForVisitor = 0;
                    }
                }
                // All QuarterEnded outcomes, halftime included, take the score from the play.
                homeScore = play.getScoreForHome();
                visitorScore = play.getScoreForVisitor();
                gameEnded = false;
                return;
            }
        }

        // Possession changes may happen at any time.
        offense = workingPlay.getOffense();
        // Base values from the play; the branches below adjust them for penalties, scores, kicks
        // and downs.
        down = workingPlay.getDown();
        yardsToGo = workingPlay.getYardsToGo();
        yardline = workingPlay.getStartYardline();

        // Check for a penalty event that changes the yard line
        boolean gainedFirstDown = false;
        // gainedFirstDown and yardlineFlipped tell the possession-change check below that a branch
        // has already placed the ball, so it must not reset the down and distance again.
        boolean yardlineFlipped = false;
        FootballPenaltyEvent penaltyEvent = (FootballPenaltyEvent)workingPlay
                .findFirstEventByType(FootballEventType.Penalty);
        // Run and pass come from the play passed in, while the penalty comes from workingPlay;
        // they are the same play unless timeouts moved workingPlay back.
        FootballRunEvent runEvent = (FootballRunEvent)currentPlay
                .findFirstEventByType(FootballEventType.Run);
        FootballPassEvent passEvent = (FootballPassEvent)currentPlay
                .findFirstEventByType(FootballEventType.Pass);
        // An Override or Added penalty moves the ball to the play's end spot and cuts yards to go
        // by the distance gained; e.g. start at 30 with 10 to go and end at 42 gives 12 gained, -2
        // to go and yardline 42, which later becomes a first down because yards to go is below 1.
        if (penaltyEvent != null &&
                (penaltyEvent.effect.equals(PenaltyEffect.Override) ||
                        penaltyEvent.effect.equals(PenaltyEffect.Added))) {
            yardsToGo -= (workingPlay.getEndYardline() - yardline);
            yardline = workingPlay.getEndYardline();

            // Any punt or kick in the play is handled as a change of possession.
            boolean isTurnover = workingPlay.findFirstEventByType(FootballEventType.Punt) != null ||
                    workingPlay.findFirstEventByType(FootballEventType.Kick) != null;
            if(isTurnover) {
                // Penalty on a punt or kick.
                down = 1;
                // Yards to go is capped by the distance left to the goal: at yardline 95 on a
                // 100-yard field with 10 to a first down, it becomes 5.
                yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                // Ending exactly at fieldLength gives the ball to the other team without mirroring
                // the spot.
                if(workingPlay.getEndYardline() == prefs.fieldLength) {
                    offense = getOtherTeam(offense);
                }
                // Override flips the yardline to the other side of the field.
                else if(PenaltyEffect.Override.equals(penaltyEvent.effect)) {
                    yardline = prefs.fieldLength - yardline;
                    yardlineFlipped = true;
                }
                // Otherwise the possessing team takes over.
                else {
                   offense = workingPlay.getPossessingTeam();
                }
            }
            else if(!LogUtils.isEmpty(penaltyEvent.offensivePenalty)) {
                // On the last down a loss of down turns the ball over with the spot mirrored;
                // otherwise only the down advances.
                if(penaltyEvent.offensiveLossOfDown) {
                    // Switch possession
                    if(down == prefs.downs) {
                        offense = getOtherTeam(offense);
                        down = 1;
                        yardline = prefs.fieldLength - yardline;
                        yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                    } else {
                        down = down + 1;
                    }
                }
            } else if (!LogUtils.isEmpty(penaltyEvent.defensivePenalty)) {
                // Mirrors the offensive loss-of-down rule for a defensive penalty that also costs
                // a down.
                if(penaltyEvent.defensiveLossOfDown) {
                    if(down == prefs.downs) {
                        offense = getOtherTeam(offense);
                        down = 1;
                        yardline = prefs.fieldLength - yardline;
                        yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                    } else {
                        down = down + 1;
                    }
                } else {
                    // Check if the penalty was linked to an interception, which gives the interceptor
                    // a first down automatically. Refresh yardsToGo.
                    FootballInterceptionEvent interception = (FootballInterceptionEvent)currentPlay
                            .findFirstEventByType(FootballEventType.Interception);
                    // Applies only when the interception was made by the same team the defensive
                    // penalty is charged to.
                    if(interception != null &&
                            interception.teamCreatorGuid.equals(penaltyEvent.defensiveTeamCreatorGuid)) {
                        down = 1;
                        yardline = prefs.fieldLength - yardline;
                        yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                        setFirstDownFlagOnFirstEventWithPenalty(penaltyEvent, runEvent, passEvent);
                        // The team with possession automatically updated during the interception.
                        gainedFirstDown = true;
                    }
                }
            }

            // Possession changed. Switch teams.
            if(!workingPlay.getOffense().equals(workingPlay.getPossessingTeam()) &&
                    !gainedFirstDown && !yardlineFlipped) {
                // The play itself changed possession and no branch above placed the ball, so the
                // possessing team gets a first down at the unmirrored spot.
                offense = workingPlay.getPossessingTeam();
                down = 1;
                yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
            } else if(yardsToGo < 1) {
                // The penalty yardage reached the line to gain, so the same offense gets a new set
                // of downs.
                down = 1;
                yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                setFirstDownFlagOnFirstEventWithPenalty(penaltyEvent, runEvent, passEvent);
            }
        } else if(workingPlay.findFirstEventByType(FootballEventType.Adjust) != null) {
            // An Adjust event resets to a kickoff setup with the play's offense.
            yardline = prefs.kickoffYardLine;
            down = 1;
            yardsToGo = prefs.yardsToFirst;
            offense = workingPlay.getOffense();
        } else if((workingPlay.getPointsForOffense() == 6)) {
            // The scoring play covered more than the field length; mark the first down.
            if (currentPlay.getEndYardline() - currentPlay.getStartYardline() > prefs.fieldLength) {
                // Only when the play's span exceeds the field length is the first-down flag
                // marked.
                setFirstDownFlagOnFirstEventWithPenalty(penaltyEvent, runEvent, passEvent);
            }
            // An offensive touchdown sets up the try: down 0 and 0 yards to go mark it, with the
            // ball patYardline short of the far goal, e.g. 97 on a 100-yard field if patYardline
            // were 3.
            yardline = prefs.fieldLength - prefs.patYardline;
            down = 0;
            yardsToGo = 0;
            offense = workingPlay.getPossessingTeam();
        } else if(workingPlay.getPointsForDefense() == 6){
            // The scoring play covered more than the field length; mark the first down.
            if (currentPlay.getEndYardline() - currentPlay.getStartYardline() > prefs.fieldLength) {
                setFirstDownFlagOnFirstEventWithPenalty(penaltyEvent, runEvent, passEvent);
            }
            // A defensive touchdown uses patYardline unmirrored and gives the ball to the team
            // that ended with possession.
            yardline = prefs.patYardline;
            down = 0;
            yardsToGo = 0;
            offense = workingPlay.getPossessingTeam();
        } else if(workingPlay.getPointsForOffense() > 0 ||
                    workingPlay.findFirstEventByType(FootballEventType.PointAfter) != null){
            // Any other offensive points, or a point-after event, go back to a kickoff setup with
            // the play's offense.
            yardline = prefs.kickoffYardLine;
            down = 1;
            yardsToGo = prefs.yardsToFirst;
            offense = workingPlay.getOffense();
        } else if(workingPlay.getPointsForDefense() > 0) {
            // Defensive score other than a touchdown.
            yardline = 20;
            // A non-touchdown defensive score gives the possessing team a first down at the fixed
            // 20-yard line, not a preference value.
            down = 1;
            yardsToGo = prefs.yardsToFirst;
            offense = workingPlay.getPossessingTeam();
        } else {
            if(workingPlay.findFirstEventByType(FootballEventType.Punt) != null ||
               workingPlay.findFirstEventByType(FootballEventType.Kick) != null) {

                // Kicks and punts end in a first down for whichever team this block picks, at a
                // spot that depends on a return or recovery.
                FootballKickEvent kickEvent = (FootballKickEvent)workingPlay
                        .findFirstEventByType(FootballEventType.Kick);
                // If someone returned a punt or fumble.
                if (workingPlay.findFirstEventByType(FootballEventType.Return) != null &&
                        (kickEvent == null || !kickEvent.outOfBounds)) {
                    // A return counts unless the kick went out of bounds; the returner's end spot
                    // is used as it stands.
                    yardline = workingPlay.getEndYardline();
                    offense = workingPlay.getPossessingTeam();
                } else {
                    FootballRecoveryEvent recoveryEvent = (FootballRecoveryEvent)workingPlay
                            .findFirstEventByType(FootballEventType.Recovery);
                    if(recoveryEvent == null){
                        // With no return and no recovery the other team receives: e.g. a punt
                        // ending at 70 on a 100-yard field gives the receivers the 30, and a ball
                        // ending at 0 or fieldLength gives the touchback spot.
                        offense = workingPlay.getNonpossessingTeam();
                        // Account for the landing position of the kick.
                        if(workingPlay.getEndYardline() != prefs.fieldLength &&
                                workingPlay.getEndYardline() != 0) {
                            yardline = prefs.fieldLength - workingPlay.getEndYardline();
                        } else {
                            yardline = prefs.touchbackYardLine;
                        }
                    } else {
                        // A recovery leaves the ball with the possessing team at the play's end
                        // spot.
                        offense = workingPlay.getPossessingTeam();
                        yardline = workingPlay.getEndYardline();
                    }
                }
                // Every kick outcome above starts a new set of downs.
                down = 1;
                yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
            } else {
                if(workingPlay.getEndYardline() == prefs.fieldLength) {
                    // Play ended at the far end of the field.
                    yardline = prefs.touchbackYardLine;
                    // A scrimmage play ending exactly at fieldLength gives the other team the ball
                    // at the touchback spot.
                    offense = getOtherTeam(offense);
                    down = 1;
                    yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                } else if(penaltyEvent == null || !penaltyEvent.effect.equals(PenaltyEffect.Offsetting)) {
                    // Offsetting penalties leave the down unchanged.
                    down++;
                    // E.g. 2nd and 7 from the 40 gaining 4 to the 44 gives 3rd and 3 at the 44.
                    yardsToGo -= (workingPlay.getEndYardline() - yardline);
                    yardline = workingPlay.getEndYardline();
                    // Interception and fumble are looked up on the play passed in, not on
                    // workingPlay.
                    FootballInterceptionEvent interception = (FootballInterceptionEvent)currentPlay
                            .findFirstEventByType(FootballEventType.Interception);
                    FootballFumbleCausedEvent fumbleCaused = (FootballFumbleCausedEvent)currentPlay
                            .findFirstEventByType(FootballEventType.FumbleCaused);
                    // The defense ended with the ball, so it gets a first down at the current
                    // spot.
                    if(!workingPlay.getOffense().equals(workingPlay.getPossessingTeam())) {
                        offense = workingPlay.getPossessingTeam();
                        down = 1;
                        // A missed field goal ends at the kicking team's spot; the new offense
                        // starts from it measured from its own goal line.
                        if(workingPlay.lastFootballEvent instanceof FootballFieldGoalEvent) {
                            yardline = prefs.fieldLength - yardline;
                        }
                        yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                    } else if(!(yardsToGo <= 0) && (interception == null || fumbleCaused == null)) {
                        // Turnover on downs.
                        if(down > prefs.downs) {
                            // The downs ran out, e.g. down 5 with prefs.downs of 4, so the other
                            // team takes over at the mirrored spot.
                            offense = getOtherTeam(offense);
                            down = 1;
                            yardline = prefs.fieldLength - yardline;
                            yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                        }
                    } else {
                        // The line to gain was reached, or both an interception and a caused
                        // fumble are present; either way a new first down.
                        down = 1;
                        yardsToGo = Math.min(prefs.yardsToFirst, prefs.fieldLength - yardline);
                        setFirstDownFlagOnFirstEventWithPenalty(penaltyEvent, runEvent, passEvent);
                    }
                }
            }
        }

        // Every path that reaches here takes clock, score and timeouts from workingPlay, so after
        // a run of timeouts they come from the play before them.
        quarter = workingPlay.getQuarter();
        quarterSecondsRemaining = workingPlay.getQuarterSecondsRemaining();
        homeScore = workingPlay.getScoreForHome();
        visitorScore = workingPlay.getScoreForVisitor();
        timeoutRemainForHome = workingPlay.timeOutsRemainingForTeam(home.CreatorGuid);
        timeoutRemainForVisitor = workingPlay.timeOutsRemainingForTeam(visitor.CreatorGuid);
    }

    /**
     * Also called by the kickoff reset in updateStateToPlay, so it needs prefs to be set.
     */
    public void endHalftime() {
        halftime = false;
        quarterSecondsRemaining = prefs.periodLength * 60;
    }

    public TeamSeason getLeftTeam(){
        return leftTeam;
    }

    public TeamSeason getOffense(){
        return offense;
    }

    @Nullable
    public TeamSeason getOtherTeam(@NonNull TeamSeason team) {
        // Anything not equal to home, including null-safe comparisons against other teams, maps to
        // home.
        return team.equals(home) ? visitor : home;
    }

    @Nullable
    public TeamSeason getOtherTeam(@NonNull Guid team) {
            // Returns null until setGame has set the game and home; otherwise home when the game
            // reports home's guid as the other team, else visitor.
            if (null != game && null != home) {
                return game.getOtherTeam(team).equals(home.CreatorGuid)
                        ? home : visitor;
            }
        return null;
    }

    public int getQuarter() {
        return quarter;
    }

    public int getQuarterSecondsRemaining() {
        return quarterSecondsRemaining;
    }

    public TeamSeason getRightTeam(){
        return rightTeam;
    }

    public boolean hasGameEnded() {
        return gameEnded;
    }

    public boolean isHalftime() {
        return halftime;
    }

    public void setGame(Contest game, TeamSeason home, TeamSeason visitor) {
        this.game = game;
        this.home = home;
        this.visitor = visitor;

        offense = home;
        setLeftTeam(home);

        halftime = false;
        gameEnded = false;
        // Preferences are fetched or created for this game and the team it is kept on behalf of;
        // updateStateToPlay and endHalftime read them, so this must come before the replay.
        prefs = (FootballGamePreference)GamePreference.getOrCreate(
                gamePreferenceFactory, gDatabase,
                game.CreatorGuid,
                game.getOnBehalfOfTeamCreatorGuid(home, visitor),
                game.id,
                game.getOnBehalfOfTeamSeasonId(home, visitor));
        // Seeded from this device's last play, then the replay below may raise it to the last play
        // found in the database.
        playNumber = getLastPlayNumber();
        updateStateToLastPlay();
    }

    public void setLeftTeam(TeamSeason team) {
        leftTeam = team;
        // getOtherTeam returns visitor for home and home for any other team.
        rightTeam = getOtherTeam(leftTeam);
    }

    public void setOffense(TeamSeason offense) {
        this.offense = offense;
    }

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }

    public void setQuarterSecondsRemaining(int quarterSecondsRemaining) {
        this.quarterSecondsRemaining = quarterSecondsRemaining;
    }

    /** Add basic info that everybody is responsible for filling in. WARN DO NOT CHANGE quarter */
    public void setValuesInEvent(Event event) {
        // If we don't have possession, the offense team has possession so owner guid is unknown.
        if (event.teamCreatorGuid == null) {
            event.teamCreatorGuid = offense.CreatorGuid;
            event.TeamSeasonId = offense.teamSeasonId;
            Log.w(TAG, event.eventType + " event did not have a possessing team set for it yet.");
        }
        // The play number stamped here is the current one; submitPlayWithEvents later overwrites
        // it with the incremented number.
        event.OnBehalfOfTeamSeasonId = game.getOnBehalfOfTeamSeasonId(home, visitor);
        event.PlayNumberInGame = playNumber;
        event.gameCreatorGuid = game.CreatorGuid;
        event.GameId = game.gameId;
        event.QuarterNumber = quarter;
        event.QuarterSecondsRemaining = quarterSecondsRemaining;
        // Game time is derived from the quarter and seconds remaining by FootballGameTimeService
        // using the period length in prefs.
        event.gameTime = FootballGameTimeService.getElapsedSeconds(quarter, quarterSecondsRemaining, prefs);

        if (event instanceof FootballEvent) {
            FootballEvent footballEvent = (FootballEvent)event;
            footballEvent.down = down;
            // Yards to go is floored, e.g. 7.6 becomes 7.
            footballEvent.yardsToGo = (int)Math.floor(yardsToGo);
        }
    }

    public void startHalftime() {
        // The clock is -1 and timeouts are 0 until HalftimeEnded or endHalftime restores them.
        halftime = true;
        quarterSecondsRemaining = -1;
        timeoutRemainForHome = 0;
        timeoutRemainForVisitor = 0;
    }

    public List<Event> filterOutBlankEvents(List<Event> events) {
        // Builds a new list in the original order, so the caller's list is left as it was.
        List<Event> filteredEvents = new ArrayList<>(events.size());

        // Filter out blank/empty events.
        for (Event event : events) {
            // Tackles without a tackler and pass breakups without a defender are dropped; every
            // other event is kept.
            if(event instanceof FootballTackleEvent &&
                    ((FootballTackleEvent) event).tacklerCreatorGuid == null){
            } else if(event instanceof FootballPassBreakupEvent &&
                    ((FootballPassBreakupEvent) event).defenderCreatorGuid == null){
            } else {
                filteredEvents.add(event);
            }
        }

        return filteredEvents;
    }

    /**
     * Save events as a single play and notify sync service.
     *
     * @param events
     *            List of events that occurred in this play.
     */
    public void submitPlayWithEvents(List<Event> events) {
        // Filtering comes first so the kept events are numbered 0 to n-1 without gaps.
        events = filterOutBlankEvents(events);

        // The play number grows by one per submitted play, e.g. 12.0 becomes 13.0.
        ++playNumber;
        int numEventsInPlay = events.size();
        long eventNumberInPlay = 0;

        // We treat each event individually even though they are really linked.
        for (int i = 0;
             i < numEventsInPlay;
             ++i) {
            Event event = events.get(i);
            event.PlayNumberInGame = playNumber;
            event.EventNumberInPlay = eventNumberInPlay++;
            boolean isLastEvent = i == numEventsInPlay - 1;
            // Only the last event of the play is submitted with isLastEvent true.
            event.submitToApi(gDatabase, isLastEvent, gSyncUtilities);
        }

        // currentPlay is passed in before updateStateToPlay replaces it with this play.
        Play play = new Play(game, prefs, home, visitor, currentPlay, events, playNumber);
        plays.add(play);
        updateStateToPlay(play);
        // The game record is written only when the score has changed.
        if (game.homeScore != homeScore
                || game.awayScore != visitorScore) {
            game.homeScore = homeScore;
            game.awayScore = visitorScore;
            game.insertOrUpdate(gDatabase);
        }
    }


    @Override
    public String toString() {
        // Shows quarter and seconds; with a current play it adds the first event's type, the
        // starting yardline and home/visitor points.
        final StringBuilder text = MessageBuilder.start("Qtr: ").append(quarter)
            .append(" Time: ").append(quarterSecondsRemaining);
        if (currentPlay == null) {
            return text.toString();
        }
        return text
            .append(" ")
            .append(currentPlay.firstEvent.eventType.getName())
            .append(" Starting YL: ").append(currentPlay.getStartYardline())
            .append("\nPoints: ").append(currentPlay.getScoreForHome())
                .append("/").append(currentPlay.getScoreForVisitor())
            .toString();
    }

    /**
     * Update the state to match the results of the last recorded play for the game.
     */
    public void updateStateToLastPlay() {
        // All of the game's events are read and grouped into plays by Play.getFromEvents.
        List<Event> previousEvents = Event.getByGameCreatorGuid(gDatabase, eventFactory, game.CreatorGuid);
        plays = previousEvents.isEmpty()
            ? new ArrayList<Play>(0)
            : Play.getFromEvents(previousEvents, game, prefs, home, visitor);
        // TODO Do we really need a list of plays?
        Play lastPlay;
        if(plays.isEmpty()) {
            lastPlay = null;
        } else {
            lastPlay = plays.get(plays.size() - 1);
        }

        if (lastPlay == null) {
            updateStateToPlay(null);
        } else {
            // The play number is only raised, never lowered, so a higher number from this device
            // is kept.
            if (playNumber < lastPlay.getPlayNumber()) {
                playNumber = lastPlay.getPlayNumber();
            }
            // Clock plays leave the ball where the plays before them left it, so the state is
            // taken from the last other play and the clock plays after it are applied in order.
            int fieldPlay = plays.size() - 1;
            // Example: for plays P0, P1, Q2, Q3 where Q marks a quarter event, the walk stops at
            // index 1 and P1, Q2 and Q3 are replayed in order.
            while (fieldPlay > 0 && plays.get(fieldPlay).hasQuarterEvent()) {
                fieldPlay--;
            }
            // The walk stops at index 0 even when that play is also a quarter play; then the
            // kickoff state is set first so the clock plays start from it.
            if (plays.get(fieldPlay).hasQuarterEvent()) {
                updateStateToPlay(null);
            }
            for (int i = fieldPlay; i < plays.size(); i++) {
                updateStateToPlay(plays.get(i));
            }
        }
    }
}
