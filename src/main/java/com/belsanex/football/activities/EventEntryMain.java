/*
 * Event entry works on the gameState shared with the other tabs of the game screen.
 * loadEventEntryDataTask fills it and showGameState paints it. Every stored change goes through
 * submitPlay, which saves, repaints and broadcasts ACTION_REFRESH. Play recording sets activePlay
 * and navigation before the first event screen starts, and onActivityResult clears both when the
 * chain returns. @Inject members exist from onCreate but views only from onViewCreated, so view
 * work checks that both the views and the game are there. Manual corrections of down, distance and
 * yard line change only gameState. Clock, score and period changes are saved as events.
 */
package com.belsanex.football.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.football.dialog.DownDistanceYardlineDialog;
import app.football.dialog.OnDownDistanceYardlineListener;
import app.football.event.ui.Navigation;
import app.football.receivers.EventEntryReceiver;
import app.helper.AndroidHelper;
import app.helper.CircularList;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.activities.event.EventEntryBase;
import com.belsanex.football.activities.event.FieldGoal;
import com.belsanex.football.activities.event.Kickoff;
import com.belsanex.football.activities.event.Pass;
import com.belsanex.football.activities.event.Penalty;
import com.belsanex.football.activities.event.PointAfterAttempt;
import com.belsanex.football.activities.event.Punt;
import com.belsanex.football.activities.event.Run;
import com.belsanex.football.controls.Scoreboard;
import com.belsanex.football.data.DownDistanceYardline;
import com.belsanex.football.data.FootballAdjustEvent;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.GameState;
import com.belsanex.football.data.Play;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.activities.GameBaseActivity;
import com.belsanex.shared.dialogs.EditScoresDialogFragment;
import com.belsanex.shared.dialogs.TimePickerDialogFragment;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import roboguice.inject.InjectView;

/**
 * Event entry tab of the game screen. It shows the game state on the scoreboard, lets the user
 * correct the down, distance, yard line, clock and scores, ends periods, and starts the recording
 * of a play: the first event goes into the game state's active play and its screen is opened; the
 * event screens queue and show the rest. When the chain of screens closes with RESULT_OK the play
 * is saved here.
 */
public class EventEntryMain extends FootballGameBaseFragment<FootballGameBaseActivity>
        implements View.OnClickListener, OnDownDistanceYardlineListener,
        TimePickerDialogFragment.OnTimeSelectedListener, EditScoresDialogFragment.OnScoreChangedListener {

    public static final String TAG = "ds.fb.EventEntryMain";

    /** The game screen's refresh broadcast, its sender extra and this tab's sender name. */
    private static final String ACTION_REFRESH = "com.belsanex.football.activities.GameDetail.refresh";
    private static final String EXTRA_SENDER = "com.belsanex.football.activities.GameDetail.key_fragment";
    private static final String SENDER = "gamecenter.football.activities.EventEntryMain";

    @Inject public IGamePreferenceFactory gamePreferenceFactory;
    @Inject public IEventFactory eventFactory;

    /**
     * The views are null until the fragment has a view; showGameState uses scoreboard as its check
     * for that.
     */
    @InjectView(R.id.scoreboard) @Nullable public Scoreboard scoreboard;
    @InjectView(R.id.home_team) @Nullable public TextView hometeamname;
    @InjectView(R.id.visitor_team) @Nullable public TextView visitorteamname;
    @InjectView(R.id.left_possession_icon) @Nullable public ImageView home_poss;
    @InjectView(R.id.right_possession_icon) @Nullable public ImageView visitor_poss;
    @InjectView(R.id.sb_homescore) @Nullable public View change_home_score;
    @InjectView(R.id.sb_visitorscore) @Nullable public View change_visitor_score;

    @InjectView(R.id.change_down) @Nullable public Button change_down;
    @InjectView(R.id.change_distance) @Nullable public Button change_distance;
    @InjectView(R.id.change_yl) @Nullable public Button change_yl;
    @InjectView(R.id.change_time) @Nullable public Button change_time;

    @InjectView(R.id.play_run) @Nullable public Button play_run;
    @InjectView(R.id.play_pass) @Nullable public Button play_pass;
    @InjectView(R.id.play_special) @Nullable public Button play_special;
    @InjectView(R.id.play_penalty) @Nullable public Button play_penalty;

    @InjectView(R.id.football_advance_quarter_button) @Nullable public Button btnAdvanceQtr;

    /**
     * Created in onStart and cleared in onStop, so each start registers one fresh receiver and
     * each stop removes it.
     */
    public EventEntryReceiver mReceiver;

    /**
     * Loads the game into the game state and shows it. With reloadFromDatabase the state is
     * rebuilt from the stored events; without it, it is only rebuilt when it holds another game.
     * The game state is shared with the other tabs, which load it on the main thread too.
     */
    public void loadEventEntryDataTask(boolean reloadFromDatabase) {
        Contest contest = getContest();
        TeamSeason home = getHomeTeam();
        TeamSeason visitor = getVisitorTeam();
        if (contest == null || home == null || visitor == null) {
            if (!Flags.quiet) Log.e(TAG, "loadEventEntryDataTask() the game or its teams are not loaded.");
            return;
        }
        // The state is kept when it already holds this game. For example, a different CreatorGuid
        // in gameState.game means another game was loaded, and the state is rebuilt.
        if (reloadFromDatabase || gameState.game == null || !contest.CreatorGuid.equals(gameState.game.CreatorGuid)) {
            gameState.setGame(contest, home, visitor);
        }
        showGameState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view is only reported while a parent activity is there.
        if (getParentActivity() != null) {
            sendScreenViewToMetrics(TAG);
        }
        // Rebuilt from the stored events once per game screen; a view made again for the tab
        // shows the state as it is, with the user's corrections.
        loadEventEntryDataTask(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_entry_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These calls need every id in event_entry_main; an id the layout lacks leaves its field
        // null and throws here.
        home_poss.setOnClickListener(this);
        visitor_poss.setOnClickListener(this);
        change_home_score.setOnClickListener(this);
        change_visitor_score.setOnClickListener(this);
        change_down.setOnClickListener(this);
        change_distance.setOnClickListener(this);
        change_yl.setOnClickListener(this);
        change_time.setOnClickListener(this);
        play_run.setOnClickListener(this);
        play_pass.setOnClickListener(this);
        play_special.setOnClickListener(this);
        play_penalty.setOnClickListener(this);
        btnAdvanceQtr.setOnClickListener(this);

        // false keeps the state built in onCreate, including corrections, and paints it now that
        // the views exist.
        loadEventEntryDataTask(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Other tabs of the game screen announce changes (a deleted play, for example).
        mReceiver = new EventEntryReceiver(this);
        // Registered between onStart and onStop, so refreshes from other tabs arrive only while
        // this tab is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, new IntentFilter(ACTION_REFRESH));
    }

    @Override
    public void onStop() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class through the super call above.
        if (requestCode != EventEntryBase.REQUEST_CODE_EVENT_ENTRY) {
            return;
        }

        // The chain of event screens is closed either way; a cancelled play is dropped.
        Play play = gameState.activePlay;
        gameState.activePlay = null;
        gameState.navigation = null;

        // Only a confirmed, non-empty play for the game still loaded is saved. It is passed as a
        // copy of its event list, since the play itself is no longer referenced from gameState.
        if (resultCode == Activity.RESULT_OK && play != null && !play.isEmpty() && isGameLoaded()) {
            submitPlay(new ArrayList<>(play.getEvents()));
        } else if (resultCode == EventEntryBase.RESULT_EVENT_ENTRY_FAIL) {
            if (!Flags.quiet) Log.e(TAG, "onActivityResult() the event entry failed; the play was not saved.");
        }
        // The screen is repainted even when nothing was saved, because clearing the active play
        // ends the recording either way.
        showGameState();
    }

    @Override
    public void onClick(View view) {
        // Every branch below reads gameState, so clicks before the game is loaded are ignored.
        if (!isGameLoaded()) {
            return;
        }

        if (view == play_run) {
            startPlay(FootballEventType.Run, Run.class, false);
        } else if (view == play_pass) {
            startPlay(FootballEventType.Pass, Pass.class, false);
        } else if (view == play_special) {
            startSpecialTeamsPlay();
        } else if (view == play_penalty) {
            // A penalty before the snap is a dead-ball penalty.
            startPlay(FootballEventType.Penalty, Penalty.class, true);
        } else if (view == change_down || view == change_distance || view == change_yl) {
            showDownDistanceYardlineDialog();
        } else if (view == change_time) {
            showTimePicker();
        } else if (view == change_home_score) {
            showEditScore(gameState.home, gameState.homeScore);
        } else if (view == change_visitor_score) {
            showEditScore(gameState.visitor, gameState.visitorScore);
        } else if (view == home_poss) {
            changePossession(gameState.home);
        } else if (view == visitor_poss) {
            changePossession(gameState.visitor);
        } else if (view == btnAdvanceQtr) {
            advanceQuarter();
        }
    }

    @Override
    public void onFinishDownDistanceYardlineDialog(DownDistanceYardline downDistanceYardline) {
        // For example, with a field length of 100 and the ball on the 80, distances 1 to 20 are
        // accepted and 21 is rejected as past the goal line.
        int fieldLength = gameState.prefs.fieldLength;
        int yardline = downDistanceYardline.getYardline();
        int distance = downDistanceYardline.getDistance();
        // The ball must be on the field and the line to gain no farther than the goal line.
        if (yardline <= 0 || yardline >= fieldLength || distance < 1 || distance > fieldLength - yardline) {
            AndroidHelper.showDialog(requireActivity(), getString(R.string.dlg_invaliddownanddistance_hdr),
                    getString(R.string.dlg_invaliddownanddistance_msg));
            return;
        }
        // No event is created for this correction; only gameState changes, and a rejected input
        // leaves it as it was.
        gameState.down = downDistanceYardline.getDown();
        gameState.yardsToGo = distance;
        gameState.yardline = yardline;
        showGameState();
    }

    /**
     * Sets the clock from the time picker: the quarters skipped are marked finished and the new
     * time is recorded with a clock adjustment (ClockEvent.setNewGameTime).
     */
    @Override
    public void onTimeSelected(long quarter, long minutes, long seconds) {
        Contest game = gameState.game;
        TeamSeason onBehalfOf = getOnBehalfOf();
        if (onBehalfOf == null) {
            return;
        }
        // The preferences are those of the team the user acts for, created if the game has none
        // yet.
        GamePreference prefs = GamePreference.getOrCreate(gamePreferenceFactory, gameState.gDatabase, game.CreatorGuid,
                onBehalfOf.CreatorGuid, game.gameId, onBehalfOf.teamSeasonId);
        // Current game time in elapsed seconds; a negative time remaining in the quarter counts as
        // 0.
        long gameTime = FootballGameTimeService.getElapsedSeconds(gameState.getQuarter(),
                Math.max(0, gameState.getQuarterSecondsRemaining()), prefs);

        ClockEvent.setNewGameTime(gameState.gDatabase, prefs, eventFactory, gameState.gSyncUtilities, gameTime,
                quarter, minutes, seconds, game.CreatorGuid, onBehalfOf.CreatorGuid,
                game.getOnBehalfOfTeamSeasonId(gameState.home, gameState.visitor), onBehalfOf.teamSeasonId);

        // The clock events took the next play numbers; the next play follows them.
        gameState.playNumber = Math.max(gameState.playNumber,
                Event.getNextSequence(gameState.gDatabase, game.CreatorGuid) - 1);
        // A new quarter means the teams switch ends.
        if (gameState.getQuarter() != quarter) {
            gameState.setLeftTeam(gameState.getRightTeam());
        }
        gameState.setQuarter((int) quarter);
        // For example, 7 minutes 30 seconds gives 450 seconds remaining.
        gameState.setQuarterSecondsRemaining((int) (minutes * 60 + seconds));

        showGameState();
        broadcastRefresh();
    }

    /**
     * Records the new score as an Adjust event of the team for the difference.
     */
    @Override
    public void onScoreChanged(int score, TeamSeason teamSeason) {
        // Any team other than home is treated as the visitor.
        int currentScore = gameState.home.equals(teamSeason) ? gameState.homeScore : gameState.visitorScore;
        if (score == currentScore) {
            return;
        }

        FootballAdjustEvent adjustEvent = (FootballAdjustEvent) EventEntryBase.createEvent(eventFactory, gameState,
                FootballEventType.Adjust, gameState.game.CreatorGuid, teamSeason, null);
        adjustEvent.isOffense = true;
        // For example, a change from 14 to 21 records 7 points, and a change from 14 to 10 records
        // -4.
        adjustEvent.Points = score - currentScore;
        adjustEvent.reason = String.format(Locale.US, "Score changed from %d to %d", currentScore, score);
        gameState.setValuesInEvent(adjustEvent);

        List<Event> events = new ArrayList<>(1);
        events.add(adjustEvent);
        submitPlay(events);
    }

    /**
     * Ends the half-time break, or the current period; the last period ends the game unless the
     * score is tied, when the user chooses between overtime and the end of the game.
     */
    private void advanceQuarter() {
        // Once the game has ended the button does nothing.
        if (gameState.hasGameEnded()) {
            return;
        }

        if (gameState.isHalftime()) {
            TeamSeason onBehalfOf = getOnBehalfOf();
            if (onBehalfOf == null) {
                return;
            }
            // The clock event takes the next play number, as a play would.
            ClockEvent halftimeEnded = Event.markHalfFinished(eventFactory, gameState.game.CreatorGuid, onBehalfOf,
                    gameState.game.getOnBehalfOfTeamSeasonId(gameState.home, gameState.visitor),
                    gameState.playNumber + 1, gameState.prefs);
            submitClockEvent(halftimeEnded);
        } else if (gameState.getQuarter() >= getRegulationPeriods() && gameState.homeScore == gameState.visitorScore) {
            // A tie after regulation may go to overtime or end the game.
            CharSequence[] choices = new CharSequence[]{getPeriodEndLabel(), getString(R.string.btn_advancequarter_endgame)};
            // Item 0 ends the period and goes on to overtime; item 1 ends the game.
            new AlertDialog.Builder(requireActivity())
                    .setItems(choices, (dialog, which) -> finishQuarter(which == 1))
                    .show();
        } else {
            // Without a tie, any period from the last regulation one on ends the game. For
            // example, with quarters, quarter 4 at 21–14 ends the game while quarter 2 only ends
            // the period.
            finishQuarter(gameState.getQuarter() >= getRegulationPeriods());
        }
    }

    private void broadcastRefresh() {
        if (getActivity() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent(ACTION_REFRESH).putExtra(EXTRA_SENDER, SENDER));
    }

    /**
     * Gives the ball to the team at the same spot, measured from its own goal line, first down.
     */
    private void changePossession(TeamSeason team) {
        // Giving the ball to the team that already has it changes nothing.
        if (team.equals(gameState.getOffense())) {
            return;
        }
        gameState.setOffense(team);
        // For example, on a 100-yard field a ball on the offense's 30 becomes the new offense's
        // 70.
        gameState.yardline = gameState.prefs.fieldLength - gameState.yardline;
        gameState.down = 1;
        // For example, with 10 yards to a first down and the ball on the 95, yardsToGo becomes 5,
        // the distance to the goal line.
        gameState.yardsToGo = Math.min(gameState.prefs.yardsToFirst, gameState.prefs.fieldLength - gameState.yardline);
        showGameState();
    }

    private void finishQuarter(boolean isGameEnd) {
        TeamSeason onBehalfOf = getOnBehalfOf();
        if (onBehalfOf == null) {
            return;
        }
        ClockEvent quarterEnded = Event.markQuarterFinished(eventFactory, gameState.game.CreatorGuid, onBehalfOf.CreatorGuid,
                onBehalfOf.teamSeasonId, gameState.game.getOnBehalfOfTeamSeasonId(gameState.home, gameState.visitor),
                gameState.playNumber + 1, gameState.getQuarter(), isGameEnd, gameState.prefs);
        submitClockEvent(quarterEnded);
    }

    /** "End Q1", "End H2", "End OT1": the label for ending the current period. */
    private String getPeriodEndLabel() {
        // For example, with quarters, quarter 5 formats the overtime label with 1; with halves,
        // quarter 2 formats "H" and 2.
        int quarter = gameState.getQuarter();
        int periods = getRegulationPeriods();
        if (quarter > periods) {
            return getString(R.string.def_btn_advancequarter_forformatting_ot, quarter - periods);
        }
        return getString(R.string.def_btn_advancequarter_forformatting, gameState.prefs.useHalves ? "H" : "Q", quarter);
    }

    private int getRegulationPeriods() {
        // Halves give 2 regulation periods, quarters 4, as Game.fromCursor counts them.
        return gameState.prefs.useHalves ? 2 : 4;
    }

    /**
     * The game state holds this screen's game once loadEventEntryDataTask has run.
     */
    private boolean isGameLoaded() {
        Contest contest = getContest();
        // Comparing CreatorGuid catches a shared state that still holds an earlier game.
        return contest != null && gameState.game != null && gameState.prefs != null
                && contest.CreatorGuid.equals(gameState.game.CreatorGuid);
    }

    private void showDownDistanceYardlineDialog() {
        Bundle args = new Bundle();
        args.putInt("ARGS_DOWN", gameState.down);
        // The dialog takes whole numbers: yardsToGo is rounded down and yardline to the nearest;
        // for example, 9.5 yards to go shows as 9.
        args.putInt("ARGS_YARDS_TO_GO", (int) Math.floor(gameState.yardsToGo));
        args.putInt("ARGS_YARD_LINE", Math.round(gameState.yardline));
        args.putInt("ARGS_FIELD_LENGTH", gameState.prefs.fieldLength);

        DownDistanceYardlineDialog dialog = new DownDistanceYardlineDialog();
        dialog.setArguments(args);
        // This fragment implements OnDownDistanceYardlineListener; setting it as target is how the
        // dialog can reach it.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), DownDistanceYardlineDialog.class.getName());
    }

    private void showEditScore(TeamSeason team, int score) {
        EditScoresDialogFragment dialog = new EditScoresDialogFragment();
        dialog.setArguments(team.CreatorGuid, score);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), EditScoresDialogFragment.class.getName());
    }

    /**
     * Puts the game state on the scoreboard and sets the buttons for it: no plays at half-time or
     * after the game, and the period button names what it ends.
     */
    private void showGameState() {
        if (scoreboard == null || !isGameLoaded()) {
            return;
        }
        // Plays and manual corrections are locked at half-time and after the game.
        boolean breakInPlay = gameState.isHalftime() || gameState.hasGameEnded();

        // A team without a name shows as an empty label.
        hometeamname.setText(gameState.home.teamName == null ? "" : gameState.home.teamName);
        visitorteamname.setText(gameState.visitor.teamName == null ? "" : gameState.visitor.teamName);
        scoreboard.setDisplayValues(gameState.homeScore, gameState.visitorScore, gameState.getQuarterSecondsRemaining(),
                (int) Math.floor(gameState.yardsToGo), (int) GameState.normalizedYardline(gameState.prefs, gameState.yardline),
                gameState.down, gameState.getQuarter(), gameState.home.equals(gameState.getOffense()), breakInPlay);

        play_run.setEnabled(!breakInPlay);
        play_pass.setEnabled(!breakInPlay);
        play_special.setEnabled(!breakInPlay);
        play_penalty.setEnabled(!breakInPlay);
        change_down.setEnabled(!breakInPlay);
        change_distance.setEnabled(!breakInPlay);
        change_yl.setEnabled(!breakInPlay);
        change_time.setEnabled(!breakInPlay);

        // The checks run in this order. For example, quarter 4 at 17–14 shows the end-game text,
        // while 14–14 shows "End Q4", because a tie may still go to overtime.
        if (gameState.hasGameEnded()) {
            btnAdvanceQtr.setText(R.string.btn_advancequarter_endgame);
        } else if (gameState.isHalftime()) {
            btnAdvanceQtr.setText(R.string.btn_advancequarter_endhalf);
        } else if (gameState.getQuarter() >= getRegulationPeriods() && gameState.homeScore != gameState.visitorScore) {
            btnAdvanceQtr.setText(R.string.btn_advancequarter_endgame);
        } else {
            btnAdvanceQtr.setText(getPeriodEndLabel());
        }
        // After the game ends the button keeps its end-game text but is disabled.
        btnAdvanceQtr.setEnabled(!gameState.hasGameEnded());
    }

    private void showTimePicker() {
        // For example, 452 seconds remaining open the picker at 7 minutes 32 seconds; a negative
        // time opens it at 0.
        int secondsRemaining = Math.max(0, gameState.getQuarterSecondsRemaining());
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        // A big jump of the clock is confirmed by the user.
        dialog.setArguments(gameState.getQuarter(), secondsRemaining / 60, secondsRemaining % 60,
                gameState.game.CreatorGuid, false);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), TimePickerDialogFragment.class.getName());
    }

    /**
     * Starts a play: its first event, made for the offense at the ball's spot, becomes the active
     * play and the first entry of the navigation, and its screen opens the way
     * EventEntryBase.goToNext opens the following ones.
     */
    private void startPlay(FootballEventType eventType, Class<? extends EventEntryBase> screen, boolean deadBallPenalty) {
        // Without a live parent activity there is no screen to start, so the click is dropped.
        FootballGameBaseActivity host = getParentActivityIfLive();
        if (host == null) {
            return;
        }

        FootballEvent firstEvent = EventEntryBase.createEvent(eventFactory, gameState, eventType,
                gameState.game.CreatorGuid, gameState.getOffense(), null);
        firstEvent.isOffense = true;

        List<Event> events = new ArrayList<>();
        events.add(firstEvent);
        // The play takes the next play number, the same one clock events use.
        gameState.activePlay = new Play(gameState.game, gameState.prefs, gameState.home, gameState.visitor,
                gameState.currentPlay, events, gameState.playNumber + 1);

        Navigation navigation = new Navigation(screen, firstEvent);
        // Each play starts a fresh navigation list whose first entry is this screen. The intent
        // below carries only guids, not the objects.
        gameState.navigation = new CircularList<>();
        gameState.navigation.add(navigation);

        // The team context falls back to the team the user acts for.
        TeamSeason teamContext = host.mTeamContext != null ? host.mTeamContext : host.mOnBehalfOf;
        Intent intent = new Intent(host, screen);
        intent.putExtra(GameBaseActivity.INTENT_GAMECREATORGUID, gameState.game.CreatorGuid.toString());
        intent.putExtra(EventEntryBase.INTENT_NAVIGATION_GUID, navigation.getGuid().toString());
        intent.putExtra(GameBaseActivity.INTENT_TEAMCONTEXT, teamContext.CreatorGuid.toString());
        if (deadBallPenalty) {
            intent.putExtra(Penalty.INTENT_DEADBALLPENALTY, true);
        }
        // The result comes back to onActivityResult under REQUEST_CODE_EVENT_ENTRY.
        startActivityForResult(intent, EventEntryBase.REQUEST_CODE_EVENT_ENTRY);
    }

    /**
     * The user picks the kind of special teams play: kickoff, punt, field goal or the try.
     */
    private void startSpecialTeamsPlay() {
        CharSequence[] choices = new CharSequence[]{
                getString(R.string.btn_specialteams_kickoff),
                getString(R.string.btn_specialteams_punt),
                getString(R.string.btn_specialteams_fieldgoal),
                getString(R.string.btn_specialteams_pointafter)};
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.btn_specialteams_header)
                .setItems(choices, (dialog, which) -> {
                    // which is the index in choices, so this order must match the order of the
                    // labels above.
                    if (which == 0) {
                        startPlay(FootballEventType.Kick, Kickoff.class, false);
                    } else if (which == 1) {
                        startPlay(FootballEventType.Punt, Punt.class, false);
                    } else if (which == 2) {
                        startPlay(FootballEventType.FieldGoal, FieldGoal.class, false);
                    } else {
                        startPlay(FootballEventType.PointAfter, PointAfterAttempt.class, false);
                    }
                })
                .show();
    }

    /**
     * A clock event is saved as a play of one event.
     */
    private void submitClockEvent(ClockEvent clockEvent) {
        List<Event> events = new ArrayList<>(1);
        events.add(clockEvent);
        submitPlay(events);
    }

    /**
     * Saves the events as the next play (GameState.submitPlayWithEvents moves the game state on
     * and queues the events for the push), shows the new state and tells the other tabs.
     */
    private void submitPlay(List<Event> events) {
        // The quarter is read before saving, so a play that moved the game into a new period can
        // be detected.
        int quarter = gameState.getQuarter();
        gameState.submitPlayWithEvents(events);
        // A new quarter means the teams switch ends.
        if (quarter != gameState.getQuarter()) {
            gameState.setLeftTeam(gameState.getRightTeam());
        }
        showGameState();
        // The other tabs are told after the state and this screen are updated.
        broadcastRefresh();
    }
}
