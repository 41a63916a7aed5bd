package com.belsanex.football.activities.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.core.Marker;
import app.football.event.ui.BadsnapClickListener;
import app.football.event.ui.BadsnapKneelCheckListener;
import app.football.event.ui.BlockedClickListener;
import app.football.event.ui.CancelClickListener;
import app.football.event.ui.GoodClickListener;
import app.football.event.ui.KneelClickListener;
import app.football.event.ui.Navigation;
import app.football.event.ui.OnsideClickListener;
import app.football.event.ui.SafetyClickListener;
import app.football.event.ui.SelectPlayerClickListener;
import app.football.event.ui.TouchbackClickListener;
import app.football.event.ui.TouchdownClickListener;
import app.helper.AndroidHelper;
import app.helper.CircularList;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.activities.FootballGameBaseActivity;
import com.belsanex.football.controls.YardlineSelector;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballFieldGoalEvent;
import com.belsanex.football.data.FootballGamePreference;
import com.belsanex.football.data.GameRosterItem;
import com.belsanex.football.data.GameState;
import com.belsanex.football.data.Play;
import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.FootballPlayerType;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.ContestTeam;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.dialogs.TimePickerDialogFragment;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;

import java.util.List;

import javax.annotation.Nullable;

import roboguice.inject.InjectView;

/**
 * Used for the user interface to enter Games Events (Rush, Pass, Punt, etc).
 */
public abstract class EventEntryBase extends FootballGameBaseActivity
        implements View.OnClickListener, YardlineSelector.YardlineEndListener, AdapterView.OnItemSelectedListener,
        TimePickerDialogFragment.OnTimeSelectedListener, Marker {
    public final static String TAG = "ds.fb.EventEntryBase";
    public final static String INTENT_NAVIGATION_GUID = "com.belsanex.football.EventEntryBase.navigationGuid";
    /** Occurs when the action in the EventEntryBase class failed. */
    public static final int RESULT_EVENT_ENTRY_FAIL = 1073;
    public static final int REQUEST_CODE_EVENT_ENTRY = 86;

    @Inject public IEventFactory eventFactory;

    @InjectView(R.id.action_cancel) @Nullable public Button cancel;
    @InjectView(R.id.action_next) @Nullable public Button next;

    @InjectView(R.id.spinner_team) @Nullable public Spinner teamSelector;
    @InjectView(R.id.teamname) @Nullable public TextView teamname;

    /** The yardline selector control for selecting yard lines. */
    @InjectView(R.id.yardline_selector) @Nullable public YardlineSelector yardlineSelector;

    @InjectView(R.id.pass_result) @Nullable public RadioGroup pass_result;

    @InjectView(R.id.button_player1) @Nullable public Button player1;
    @InjectView(R.id.label_player1) @Nullable public TextView player1_label;
    @InjectView(R.id.button_player2) @Nullable public Button player2;
    @InjectView(R.id.label_player2) @Nullable public TextView player2_label;


    @InjectView(R.id.scored) @Nullable public ToggleButton touchdown;
    @InjectView(R.id.good) @Nullable public ToggleButton good;
    @InjectView(R.id.outofbounds) @Nullable public ToggleButton mOutOfBounds;
    @InjectView(R.id.penalty) @Nullable public ToggleButton penalty;
    @InjectView(R.id.faircatch) @Nullable public ToggleButton faircatch;
    @InjectView(R.id.lateral) @Nullable public ToggleButton lateral;
    @InjectView(R.id.touchback) @Nullable public ToggleButton touchback;
    @InjectView(R.id.kneel) @Nullable public ToggleButton kneel;
    @InjectView(R.id.noreturn) @Nullable public ToggleButton noreturn;
    @InjectView(R.id.spike) @Nullable public ToggleButton spike;
    @InjectView(R.id.onside) @Nullable public ToggleButton onside;
    @InjectView(R.id.blocked) @Nullable public ToggleButton blocked;
    @InjectView(R.id.safety) @Nullable public ToggleButton safety;
    @InjectView(R.id.badsnap) @Nullable public ToggleButton badsnap;

    @InjectView(R.id.fumble) @Nullable public ToggleButton fumble;

    public final static int HOME_INDEX = 0;
    public final static int VISITOR_INDEX = 1;

    /**
     * Position of this screen's event in the game state's navigation list. goToNext and
     * getStartYardline move from it.
     */
    public CircularList<Navigation>.Node navigationNode;

    public String[] mTeamNames;

    /**
     * -1 is used as a starting value that is not a real yardline.
     */
    public int savedYardLine = -1;

    /** The FootballEvent (potentially child class) being modified by the UI. */
    public FootballEvent currentFootballEvent;

    /**
     * The event that is being entered currently; if it is more than just a FootballEvent for all practical purposes it
     * will be cast as such.
     */
    public Event currentEvent;

    /**
     * Convenience method that sets default values for an event record.
     *
     * @param factory
     *            The factory class used for creating events that is expected to be non-null.
     * @param state
     *            The game state instance that is expected to be non-null.
     * @param eventType
     *            The event type (e.g., "Rush") for the event being created.
     * @param gameCreatorGuid
     *            The GameCreatorGuid that the event should point to.
     * @param teamSeason
     *            The team performing the event and associated with the event.
     * @param previousEvent
     *            The event that comes before or is being conditioned on; may be null.
     */
    public static FootballEvent createEvent(IEventFactory factory, GameState state, FootballEventType eventType, Guid gameCreatorGuid, TeamSeason teamSeason,
            FootballEvent previousEvent) {
        FootballEvent event = (FootballEvent) factory.makeEvent(eventType);
        event.gameCreatorGuid = gameCreatorGuid;
        event.teamCreatorGuid = teamSeason.CreatorGuid;
        event.TeamSeasonId = teamSeason.teamSeasonId;
        event.hasPossession = true;
        event.QuarterNumber = state.getQuarter();
        event.QuarterSecondsRemaining = state.getQuarterSecondsRemaining();

        // The start is rounded to a whole yard, taken from the end of the previous event when one
        // is given, otherwise from the game state's yardline. For example, a previous end of 34.6
        // gives a start of 35. The end starts equal to the start, so a new event begins with zero
        // gain.
        event.yardlineStart = Math.round(previousEvent == null ? state.yardline : previousEvent.yardlineEnd);
        event.yardlineEnd = event.yardlineStart;

        return event;
    }

    /**
     * Adds a Penalty event and screen when the penalty toggle is on. createEvent first replaces
     * any earlier penalty event.
     */
    public void addActivitiesForPenaltyToggle() {
        if (null != penalty) {
            if (penalty.isChecked()) {
                createEvent(FootballEventType.Penalty, Penalty.class);
            }
        }
    }

    /**
     * Copies the selector's end yardline into the current event before any follow-on events are
     * created, so those events start from it.
     */
    public void addActivitiesForToggleButtons() {
        if (null != yardlineSelector) {
            currentFootballEvent.yardlineEnd = yardlineSelector.getEndYardline();
        }

        if (null != fumble) {
            if (fumble.isChecked()) {
                // A fumble needs both events, FumbleCaused first and then Recovery, because each
                // takes the current event's end yardline as its start.
                createEvent(FootballEventType.FumbleCaused, FumbleCaused.class);
                createEvent(FootballEventType.Recovery, Recovery.class);
            }
        }

        if (null != lateral) {
            if (lateral.isChecked()) {
                createEvent(FootballEventType.Lateral, Lateral.class);
            }
        }
    }

    /**
     * Creates a new instance of an event.
     *
     * @param eventType
     * @param intentClass
     */
    public void createEvent(FootballEventType eventType, Class<?> intentClass) {
        // Only one event of each type is kept for the play. An existing one is dropped from both
        // the navigation list and the play before the new one is created. If its navigation entry
        // cannot be found, both are left in place and only an error is logged.
        FootballEvent existingEvent = (FootballEvent) gameState.activePlay.findFirstEventByType(eventType);
        if (null != existingEvent) {
            Navigation existingNavigation = null;
            for (Navigation navigation : gameState.navigation) {
                if (navigation.event.equals(existingEvent)) {
                    existingNavigation = navigation;
                    break;
                }
            }

            if (null == existingNavigation) {
                Log.e(TAG, "Could not find navigation node to remove for event: " + existingEvent);
            } else {
                gameState.navigation.remove(existingNavigation);
                gameState.activePlay.removeEvent(existingEvent);
            }
        }

        // The new event continues from the current event's end yardline and belongs to the team
        // with possession in the active play.
        FootballEvent newEvent = createEvent(eventFactory, gameState, eventType, gameCreatorGuid, gameState.activePlay.getPossessingTeam(), (FootballEvent) currentEvent);
        gameState.activePlay.addEvent(newEvent);
        // Appending to the navigation list makes the new event's screen come after the current
        // entries when goToNext walks the list.
        gameState.navigation.add(new Navigation(intentClass, newEvent));
    }

    private void initializeToggleButtonClickEvents() {
        if (null != badsnap)
            badsnap.setOnClickListener(new KneelClickListener(this));

        if (null != kneel)
            kneel.setOnClickListener(new BadsnapClickListener(this));

        if (null != penalty) {
            // Restores the penalty toggle when the play already holds a penalty event, for example
            // when the screen is opened again.
            if (null != gameState.activePlay.findFirstEventByType(FootballEventType.Penalty)) {
                penalty.setChecked(true);
            }
        }

        if (null != safety) {
            safety.setOnClickListener(new SafetyClickListener(this));
        }

        if (null != teamSelector) {
            mTeamNames = new String[] { mHomeTeam.team.teamName, mVisitorTeam.team.teamName };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mTeamNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            teamSelector.setAdapter(adapter);
            // The spinner index follows the array order, HOME_INDEX then VISITOR_INDEX. Any team
            // other than home selects the visitor.
            int selectedTeamIndex = mHomeTeam.CreatorGuid.equals(currentEvent.teamCreatorGuid) ? HOME_INDEX : VISITOR_INDEX;
            teamSelector.setSelection(selectedTeamIndex);
            // The listener is attached after setSelection, so the initial selection is not handled
            // as a user change in the same call.
            teamSelector.setOnItemSelectedListener(this);
        }

        if (null != touchdown)
            touchdown.setOnClickListener(new TouchdownClickListener(this));

        if (null != touchback)
            touchback.setOnClickListener(new TouchbackClickListener(this));

        if (null != onside)
            onside.setOnClickListener(new OnsideClickListener(this));

        if (null != good)
            good.setOnClickListener(new GoodClickListener(this));

        if (null != blocked)
            blocked.setOnClickListener(new BlockedClickListener(this));

        if (null != badsnap)
            badsnap.setOnClickListener(new BadsnapKneelCheckListener(this));
    }

    public void changeSelectedTeam() {
        // Does nothing without an event or team. When the home or visitor team is missing, the
        // event's team is also left unchanged.
        if (null == currentEvent || null == currentEvent.teamCreatorGuid) {
            return;
        }

        if (null != mHomeTeam && null != mVisitorTeam) {
            // Toggles the team: the home team becomes the visitor, and any other value becomes the
            // home team.
            if (currentEvent.teamCreatorGuid.equals(mHomeTeam.CreatorGuid)) {
                currentEvent.teamCreatorGuid = mVisitorTeam.CreatorGuid;
                currentEvent.TeamSeasonId = mVisitorTeam.teamSeasonId;
            } else {
                currentEvent.teamCreatorGuid = mHomeTeam.CreatorGuid;
                currentEvent.TeamSeasonId = mHomeTeam.teamSeasonId;
            }
        }
    }

    public void clearPlayerSelectButton(Button playerSelectButton) {
        // Clear the tag
        playerSelectButton.setTag(null);
        // Clear the text
        playerSelectButton.setText("");
    }

    /**
     *
     * @return the current yardline on the screen or the starting yardline if no yardline selector exists.
     */
    public float getEndYardline() {
        if (null == yardlineSelector) {
            return getStartYardline();
        }

        return yardlineSelector.getEndYardline();
    }

    public ContestTeam getOtherTeamContestTeam() {
        ContestTeam team;
        // Any team other than home counts as the visitor, so the other team is home.
        if (currentEvent.teamCreatorGuid.equals(mHomeTeam.CreatorGuid)) {
            team = mVisitorContestTeam;
        } else {
            team = mHomeContestTeam;
        }

        return team;
    }

    public ContestTeam getSelectedTeamContestTeam() {
        ContestTeam team;
        if (currentEvent.teamCreatorGuid.equals(mHomeTeam.CreatorGuid)) {
            team = mHomeContestTeam;
        } else {
            team = mVisitorContestTeam;
        }

        return team;
    }

    /**
     * @return the starting yardline as recorded on the previous event or the game state's yardline if this is the first
     *         event in the chain for the active play.
     */
    public float getStartYardline() {
        float yardline;
        Guid currentPlayPossessingTeam = gameState.getOffense().CreatorGuid;

        CircularList<Navigation>.Node previousNavNode = navigationNode.getPrev();

        // Walks back past navigation entries whose event is not a FootballEvent, because only a
        // FootballEvent carries a yardline to continue from.
        while (previousNavNode != null && !(previousNavNode.value.event instanceof FootballEvent)) {
            previousNavNode = previousNavNode.getPrev();
        }

        if (previousNavNode == null) {
            // With no earlier football event in the chain, the game state's yardline is used. It
            // is mirrored the same way when the current event belongs to the non-offense team and
            // holds possession.
            if (!currentPlayPossessingTeam.equals(currentFootballEvent.teamCreatorGuid) && currentFootballEvent.hasPossession) {
                yardline = getPreferences().fieldLength - gameState.yardline;
            } else {
                yardline = gameState.yardline;
            }
        } else {
            FootballEvent previousEvent = (FootballEvent) previousNavNode.value.event;

            if (!currentPlayPossessingTeam.equals(previousEvent.teamCreatorGuid) && previousEvent.hasPossession) {
                // The previous event belongs to the team not on offense in this play, so its
                // yardline is measured from the other end of the field. For example, with a field
                // length of 100, a previous end of 30 becomes a start of 70.
                yardline = getPreferences().fieldLength - previousEvent.yardlineEnd; // reverse yardline here
            } else {
                yardline = previousEvent.yardlineEnd;
            }
        }

        return yardline;
    }

    /**
     * Navigates to the next event... and if there is no next event moves on to the next play .
     */
    public void goToNext() {
        CircularList<Navigation>.Node nextNode = navigationNode.getNext();
        if (null == nextNode) {
            // It was the last event, so save the yardline and time off the clock
            Play activePlay = gameState.activePlay;
            // Recorded first, so the checks below see this screen's points and possession.
            Event previousEvent = recordAction();
            // The time dialog is shown only at the last event, when possession changes or a
            // touchdown is scored, and only if neither side has an offsetting penalty. The return
            // skips the result here; onTimeSelected records again and finishes later.
            if (activePlay.hasChangeInPossession(gameState.getOffense())
                    || activePlay.hasTouchdown()) {
                // If no penalties on either offense or defense, filter to quarter time interface.
                if (!activePlay.hasOffensiveOffsettingPenalty()
                        && !activePlay.hasDefensiveOffsettingPenalty()) {
                    TimePickerDialogFragment dialog = new TimePickerDialogFragment();
                    // The dialog gets the quarter, whole minutes and leftover seconds. For
                    // example, 754 seconds remaining becomes 12 minutes and 34 seconds.
                    dialog.setArguments(currentEvent.QuarterNumber, (long) Math.floor(currentEvent.QuarterSecondsRemaining / 60),
                            currentEvent.QuarterSecondsRemaining % 60, this.mContest.CreatorGuid, true);
                    dialog.setCancelable(true);
                    dialog.show(getSupportFragmentManager(), TimePickerDialogFragment.class.getName());
                    return;
                }
            }

            // recordAction returns null only when there is no event, and that case reports
            // RESULT_EVENT_ENTRY_FAIL to the caller.
            if (null == previousEvent) {
                setResult(RESULT_EVENT_ENTRY_FAIL);
            } else {
                setResult(Activity.RESULT_OK);
            }

            finish();
        } else {
            Navigation nextNavigation = nextNode.value;
            // The next event is added to the active play before its screen starts, so the
            // following activity finds it in the play.
            gameState.activePlay.addEvent(nextNavigation.event);

            Intent intent = new Intent(this, nextNavigation.uiClass);
            intent.putExtra("com.belsanex.shared.GameBaseActivity.gameCreatorGuid", gameCreatorGuid.toString());
            intent.putExtra(INTENT_NAVIGATION_GUID, nextNavigation.getGuid().toString());
            intent.putExtra("com.belsanex.shared.GameBaseActivity.teamContext", mTeamContext.CreatorGuid.toString());

            // The child's result comes back through onActivityResult. On RESULT_OK, this screen
            // then records its own event and finishes too, so the chain of screens closes from
            // last to first.
            this.startActivityForResult(intent, REQUEST_CODE_EVENT_ENTRY);
        }
    }

    public boolean hasFirstDown() {
        // The gain is the end yardline minus the game state's yardline, and a first down is earned
        // when it covers the yards to go. For example, 10 to go from the 40 needs an end of 50 or
        // more; exactly 50 counts, because the test is less than or equal to zero.
        return (gameState.yardsToGo - (getEndYardline() - gameState.yardline)) <= 0f;
    }

    public boolean hasNoReturn() {
        return (noreturn == null) ? false : noreturn.isChecked();
    }

    public boolean hasOnside() {
        return (onside == null) ? false : onside.isChecked();
    }

    public boolean hasTouchback() {
        return (touchback == null) ? false : touchback.isChecked();
    }

    public void initializeActivity() {
        // Might be null if this method is called too soon after instantiation.
        if (currentFootballEvent == null) {
            IllegalArgumentException exception = new IllegalArgumentException("setupCurrentEvent() must be called before initializeActivity()");
            if (!Flags.quiet) {
                Log.e(TAG, "setupCurrentEvent() must be called before initializeActivity()", exception);
            }
            return;
        }

        this.initializeToggleButtonClickEvents();

        // next has no null check, so every layout used with this class must contain the
        // action_next button.
        this.next.setOnClickListener(this);

        if (null != cancel)
            cancel.setOnClickListener(new CancelClickListener(this));

        FootballGamePreference preferences = getPreferences();

        if (null != yardlineSelector && preferences != null) {
            // The selector is configured only when preferences exist. It takes the field length
            // and the event's start and end lines.
            yardlineSelector.configure(preferences.fieldLength, currentFootballEvent.yardlineStart, currentFootballEvent.yardlineEnd, 0);
            yardlineSelector.setOnYardlineSelectorChangeListener(this);
        }

        if (null != teamname) {
            TeamSeason team = mHomeTeam.CreatorGuid.equals(currentEvent.teamCreatorGuid) ? mHomeTeam : mVisitorTeam;
            teamname.setText(team.team.teamName);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(currentEvent.eventType.getName());
            actionBar.setSubtitle(null);
        }

        // This check comes after the views have been set up. Earlier steps, such as the penalty
        // lookup, already read activePlay.
        if (gameState.activePlay == null) {
            throw new IllegalArgumentException("Missing play to manage.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EVENT_ENTRY) {
            if (resultCode == Activity.RESULT_OK) {
                recordAction();
                setResult(Activity.RESULT_OK);
            } else {
                setResult(resultCode);
            }

            finish();
        }

        setResult(resultCode);
        finish();
    }

    public void onCanceled() {
        recordAction();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the Intent that launched the activity
        Intent intent = getIntent();

        // Important: Load the navigation node... So when it is time to navigate the linked list is being used.
        if (gameState == null || gameState.navigation == null) {
            if (!Flags.quiet) {
                Log.e(TAG, "Missing game state or navigation. Please retry.");
            }
        } else if (intent == null) {
            if (!Flags.quiet) {
                Log.e(TAG, "Missing navigation intent. Please retry.");
            }
        } else {
            // The navigation node is looked up from the id passed in the intent. setupCurrentEvent
            // reports a missing node and finishes the screen.
            Guid navigationGuid = Guid.fromString(intent.getStringExtra(INTENT_NAVIGATION_GUID), true);
            navigationNode = gameState.navigation.findNodeByGuid(navigationGuid);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long idLoong) {
        if (parent.equals(teamSelector)) {
            Guid currentTeamCreatorGuid = currentEvent.teamCreatorGuid;

            if (pos == HOME_INDEX) {
                currentEvent.teamCreatorGuid = mHomeTeam.CreatorGuid;
                currentEvent.TeamSeasonId = mHomeTeam.teamSeasonId;
            } else {
                currentEvent.teamCreatorGuid = mVisitorTeam.CreatorGuid;
                currentEvent.TeamSeasonId = mVisitorTeam.teamSeasonId;
            }

            // Update the field position, direction, etc. if the team changed.
            if (null != yardlineSelector && !currentTeamCreatorGuid.equals(currentEvent.teamCreatorGuid)) {
                yardlineSelector.updateDirection();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Records the player in the navigation and updates the display.
     *
     * @param playerId
     *            The id of the button in the user interface.
     * @param rosterItem
     *            An instance of GameRosterItem created within the SelectPlayerFragment dialog.
     */
    public void onPlayerSelected(int playerId, @NonNull GameRosterItem rosterItem) {
        final Button button = (Button) findViewById(playerId);
        if (null == button)
            return;

        // A roster item without a player guid clears the button rather than showing an empty
        // selection.
        if (null != rosterItem.playerCreatorGuid) {
            // Record the object in the tag.
            button.setTag(rosterItem);

            // Write the name on the button.
            button.setText(rosterItem.toString());
        } else {
            // Clear the tag
            clearPlayerSelectButton(button);
        }
    }

    /**
     * Used only for the end of quarter time.
     *
     * @see com.belsanex.shared.dialogs.TimePickerDialogFragment.OnTimeSelectedListener#onTimeSelected(long, long, long)
     */
    @Override
    public void onTimeSelected(long quarter, long minutes, long seconds) {
        // A new quarter means the teams switch ends, so the left side takes the team that was on
        // the right.
        if (gameState.getQuarter() != quarter) {
            gameState.setLeftTeam(gameState.getRightTeam());
        }
        gameState.setQuarter((int) quarter);
        // Stores the total seconds. For example, 12 minutes and 34 seconds is saved as 754.
        gameState.setQuarterSecondsRemaining((int) (minutes * 60 + seconds));

        recordAction();
        setResult(Activity.RESULT_OK);

        finish();
    }

    /**
     * Implements the event from the YardlineSelector indicating that the slider value has changed (so the width of the
     * bar between the two sliders has changed.
     *
     * @see com.belsanex.football.controls.YardlineSelector.YardlineEndListener#onYardlineEndChanged(com.belsanex.football.controls.YardlineSelector,
     *      int, int, boolean)
     */
    @Override
    public void onYardlineEndChanged(YardlineSelector chart, int yardline, int gain, boolean fromUser) {
        // Both scoring toggle groups are refreshed on every change, so a toggle the user set by
        // hand is overwritten when the line moves.
        updateLossOfPointsToggleButton();
        updateGainPointsToggleButton();
    }

    /**
     * Persists the little to no information captured in the base event object.
     */
    public Event recordAction() {
        // Without an event this throws instead of returning null.
        if (null == currentFootballEvent) {
            throw new BusinessRuleViolationException("Specific event was setup before recordAction was called.");
        }

        gameState.setValuesInEvent(currentFootballEvent);
        // An event is the offense's when its team is the play's offense; its points count so.
        currentFootballEvent.isOffense = currentFootballEvent.teamCreatorGuid.equals(gameState.activePlay.getOffense().CreatorGuid);

        // Only one kind of score is set per event: a touchdown comes before a safety, and a safety
        // before a field goal. Points are left unchanged when none of these applies.
        if (null != touchdown && touchdown.isChecked()) {
            currentFootballEvent.Points = 6;
        } else if (null != safety && safety.isChecked()) {
            currentFootballEvent.Points = 2;
        } else if (null != good && good.isChecked() && currentFootballEvent instanceof FootballFieldGoalEvent) {
            // TODO: Implement other scoring options? double, triple, extra point, etc.?
            currentFootballEvent.Points = getPreferences().fieldGoalPoints;
        }

        // The selector's values overwrite the event's lines, so the touchback adjustment below
        // must come after this step.
        if (null != yardlineSelector) {
            currentFootballEvent.yardlineStart = yardlineSelector.getStartYardline();
            currentFootballEvent.yardlineEnd = yardlineSelector.getEndYardline();
        }

        if (null != touchback && touchback.isChecked()) {
            // A touchback on a play that began with a pass puts the end at the 20. Any other
            // touchback puts it at the field length.
            if (FootballEventType.Pass.equals(gameState.activePlay.firstFootballEvent.eventType)) {
                currentFootballEvent.yardlineEnd = 20; // TODO: Don't hard code any of these values
            } else {
                currentFootballEvent.yardlineEnd = getPreferences().fieldLength;
            }
        }

        // A missed field goal gives up possession. The game state's yardline is mirrored from the
        // end. For example, with a field length of 100, an end of 30 leaves the ball at 70 for the
        // other team.
        if (null != good && !good.isChecked() && currentFootballEvent instanceof FootballFieldGoalEvent) {
            // Possession on change of a missed field goal
            currentFootballEvent.hasPossession = false;

            // Show message to enter in start yard line
            Toast.makeText(this, "Make sure to update the starting yard line by tapping the ‘Ball On’ number.", Toast.LENGTH_LONG).show();

            // Set game state yard line to end yard line based on different direction of possession.
            gameState.yardline = getPreferences().fieldLength - currentFootballEvent.yardlineEnd;
        }

        return currentFootballEvent;
    }

    /**
     * Finds "this" naviation node and event... then finds the UI class required to handle the event. Once complete it
     * allows the user interface activity to be initializeActivity(). Once all of this is completed this can be called
     * which initializes the screen.
     */
    public void setupCurrentEvent() {
        if (gameState == null) {
            throw new NullPointerException("gameState was null");
        } else if (navigationNode == null) {
            StringBuilder messageBuilder = new StringBuilder("navigationNode was null");
            messageBuilder.append(gameState.navigation == null ? " because the navigation list was empty" : " but navigation list was available");
            messageBuilder.append(getIntent() == null ? " because the intent was null" : " when using a nav id of " + getIntent().getStringExtra(INTENT_NAVIGATION_GUID));
            String message = messageBuilder.toString();

            if (!Flags.quiet) {
                Log.e(TAG, message);
            }
            // A missing navigation node closes the screen with RESULT_OK, so the caller carries on
            // without this event.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        Navigation navigation = navigationNode.value;

        Play activePlay = gameState.activePlay;

        if (navigation == null) {
            throw new NullPointerException("navigation was null");
        }

        currentEvent = navigation.event;

        if (currentEvent == null) {
            throw new NullPointerException("currentEvent was null");
        }

        // A non-football event is only logged, so currentFootballEvent stays null and
        // initializeActivity stops early.
        if (currentEvent instanceof FootballEvent) {
            this.currentFootballEvent = (FootballEvent) currentEvent;
        } else {
            Log.e(TAG, "currentEvent is not a FootballEvent but instead is " + currentEvent.eventType.getName());
        }

        currentEvent.deviceId = AndroidHelper.getDeviceId();
        // Tags the event with this device and the active play's number. The play must exist here.
        currentEvent.PlayNumberInGame = activePlay.getPlayNumber();
    }

    /**
     * Adds a button onClick() event that opens a dialog for selecting a player.
     *
     * @param playerSelectButton
     *            The player select button that is going to respond to a user interaction (onclick).
     * @param rosterPlayerCreatorGuid
     *            A unique identifier for the roster player.
     * @param playerType
     *            The football position type (e.g., DefensiveLineman, Quarterback, Runner, etc).
     * @param loadMostRecentRosterGuid
     *            True if the most recent roster id associated with the game should be used.
     */
    public void setupPlayerSelectButton(Button playerSelectButton, Guid rosterPlayerCreatorGuid, FootballPlayerType playerType, boolean loadMostRecentRosterGuid) {
        if (loadMostRecentRosterGuid) {
            // Asks for at most one recent roster item. When there is none, the button keeps its
            // current text.
            List<GameRosterItem> rosterItemList = GameRosterItem.getRecent(this.database, gameCreatorGuid, rosterPlayerCreatorGuid, playerType, 1);
            if (!rosterItemList.isEmpty()) {
                // Retrieve and save the object
                GameRosterItem rosterItem = rosterItemList.get(0);
                playerSelectButton.setTag(rosterItem);

                // Write the name on the button.
                playerSelectButton.setText(rosterItem.toString());
            }
        }

        playerSelectButton.setOnClickListener(new SelectPlayerClickListener(this, playerType, playerSelectButton));
    }

    /**
     * Switches the start and end yard lines and changes the team that is controlling the possession being recorded for
     * the event.
     */
    public void switchPossessionAtCurrentYardline() {
        // Change the possession updating the current event as necessary
        changeSelectedTeam();

        // Update the start (ball on) line..
        currentFootballEvent.yardlineStart = getPreferences().fieldLength - currentFootballEvent.yardlineStart;

        // ... and then the end (now) line
        currentFootballEvent.yardlineEnd = getPreferences().fieldLength - currentFootballEvent.yardlineEnd;
    }

    public void updateGainPointsToggleButton() {
        if (null != good) {
            // Reaching the far end of the field checks good and touchdown, and any other end
            // clears them. This requires a yardline selector whenever either toggle exists.
            if (yardlineSelector.isEndAtFieldSize()) {
                good.setChecked(true);
            } else {
                good.setChecked(false);
            }
        }

        if (null != touchdown) {
            if (yardlineSelector.isEndAtFieldSize()) {
                touchdown.setChecked(true);
            } else {
                touchdown.setChecked(false);
            }
        }
    }

    private void updateLossOfPointsToggleButton() {
        if (null != safety) {
            // An end at zero means the ball went into the team's own end zone, which is treated as
            // a safety.
            if (yardlineSelector.isEndAtZero()) {
                safety.setChecked(true);
            } else {
                safety.setChecked(false);
            }
        }

        if (null != touchback) {
            // For the offense, a touchback is an end at the field length. For the other team it is
            // an end at zero.
            if (gameState.activePlay.getOffense().equals(gameState.activePlay.getPossessingTeam())) {
                touchback.setChecked(yardlineSelector.getEndYardline() != getPreferences().fieldLength ? false : true);
            } else {
                touchback.setChecked(yardlineSelector.getEndYardline() != 0 ? false : true);
            }
        }
    }
}
