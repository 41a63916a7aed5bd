/*
 * Runs the screen for entering the penalties on one football play: an offensive penalty (widgets
 * ending in 1) and a defensive penalty (widgets ending in 2). Each side has a type spinner, a
 * yardage spinner, a spot-of-foul toggle and a yardline selector, and a shared radio group picks
 * the penalty effect. Selections in the type and yardage spinners call updateEndYardline, which
 * recomputes the play's end yardline on the inherited yardlineSelector. onClick checks the input
 * before moving on, and recordAction copies the choices into a FootballPenaltyEvent. The dead-ball
 * flag must be read from the intent before initializePenaltyEffects and updateEndYardline run,
 * because both branch on it.
 */
package com.belsanex.football.activities.event;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import app.football.event.ui.PenaltySpotOfFoulListener;
import app.football.event.ui.PenaltyRadioListener;
import app.football.event.ui.PenaltyYardlineListener;
import app.helper.AndroidHelper;
import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.controls.YardlineSelector;
import com.belsanex.football.data.FootballPenaltyEvent;
import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.football.enums.PenaltyType;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.TeamSeason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class Penalty extends EventEntryBase
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "ds.fb.event.Penalty";

    /**
     * Keys of each HashMap row in the penalty type spinners; the name under PENALTY_TYPE_MAP_KEY
     * is what PenaltyType.getByName later receives to turn the row back into a type.
     */
    public static final String PENALTY_TYPE_MAP_KEY = "name";
    public static final String PENALTY_TYPE_MAP_YARDS = "yards";
    /**
     * Boolean intent extra read in onCreate; it is false when absent.
     */
    public static final String INTENT_DEADBALLPENALTY = "com.belsanex.football.Penalty.isDeadBallPenalty";
    @InjectView(R.id.yardline_selector1) public YardlineSelector yardlineSelector1;
    @InjectView(R.id.yardline_selector2) public YardlineSelector yardlineSelector2;
    @InjectView(R.id.penalty_effect) public RadioGroup penalty_effect;

    @InjectView(R.id.penalty_yards1) public Spinner penalty_yards1;
    @InjectView(R.id.penalty_yards2) public Spinner penalty_yards2;
    @InjectView(R.id.penalty_type1) public Spinner penalty_type1;
    @InjectView(R.id.penalty_type2) public Spinner penalty_type2;
    @InjectView(R.id.penalty_spotoffoul1) public ToggleButton penalty_spotoffoul1;
    @InjectView(R.id.penalty_spotoffoul2) public ToggleButton penalty_spotoffoul2;
    @InjectView(R.id.teamname1) public TextView teamname1;
    @InjectView(R.id.teamname2) public TextView teamname2;

    /**
     * Recomputed by updateEndYardline when a defensive penalty is chosen and the possessing team
     * of the active play's first event differs from the active play's possessing team;
     * recordAction uses it to mirror the end yardline for offsetting penalties.
     */
    public boolean isChangeOfPossessionButDefensivePenalty;
	public boolean deadBallPenalty;
	/**
	 * updateEndYardline treats these flags the same as the matching spot-of-foul toggle being
	 * checked.
	 */
	public boolean isOffensiveManualSpotOfFoulOn;
	public boolean isDefensiveManualSpotOfFoulOn;
	/**
	 * Applies the net distance (defensive minus offensive) from endYardline in the given
	 * direction, with half-the-distance limits at fixed bounds of 0 and 100. Example: end 8,
	 * direction -1, defensive 0, offensive 15 gives -7, so the result is round(8 / 2) = 4.
	 * Example: end 95, direction 1, defensive 15, offensive 0 gives 110, so the result is 95 +
	 * round(2.5) = 98.
	 */
	private int checkForHalfTheDistanceYardline(final int endYardline, final int direction, final int defensivePenaltyDistance, final int offensivePenaltyDistance) {
		final int possibleYardlineEnd = endYardline + direction * (defensivePenaltyDistance - offensivePenaltyDistance);
		
		if (possibleYardlineEnd <= 0) { // Defense can't advance into negative yards.
			return (int) Math.round(endYardline / 2D);
		} else if (possibleYardlineEnd >= 100) {
			return endYardline + (int) Math.round((float)(100 - endYardline) / 2D);
		}
		return possibleYardlineEnd;

	}

	private int getDistance(final Spinner penaltyYardsSpinner) {
		final Integer distanceInt = (Integer) penaltyYardsSpinner.getSelectedItem();
		// A spinner with no selection counts as zero yards.
		if (distanceInt == null) {
			return 0;
		} else {
			return distanceInt;
		}
	}

	private PenaltyType getPenaltyType(final Spinner spinnerPenaltyType) {
		final HashMap<String, String> type = (HashMap<String, String>) spinnerPenaltyType.getSelectedItem();
		return type == null ? PenaltyType.Undefined : PenaltyType.getByName(type.get(PENALTY_TYPE_MAP_KEY));
	}

	private void initializeDistance(final Spinner spinnerPenaltyYards) {
		// Builds the values 0 to 20, so each position equals its yardage. onItemSelected relies on
		// this when it selects type.yards as a position.
		final Integer[] items = new Integer[21];
		for (int i = 0; i < items.length; i++) {
			items[i] = i;
		}
		final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, items);
		spinnerPenaltyYards.setAdapter(adapter);
	}

	private void initializePenaltyEffects() {
		// Clearing the group before the listener is attached means the clear does not reach the
		// new listener, while the check below does.
		penalty_effect.clearCheck();
		penalty_effect.setOnCheckedChangeListener(new PenaltyRadioListener(this));

		if (deadBallPenalty) {
			// Dead-ball penalties start as Override, and Added is hidden. This matches
			// recordAction, which accepts only Declined, Override or Offsetting for them.
			penalty_effect.check(R.id.penalty_effect_override);
			findViewById(R.id.penalty_effect_added).setVisibility(View.GONE);
		} else {
			findViewById(R.id.penalty_effect_added).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the spinner with a hint entry followed by every penalty type and its yardage.
	 * @param spPenalty the spinner to configure
	 */
	private void initializePenaltyTypes(final Spinner spPenalty) {
		final List<PenaltyType> penaltyTypes = PenaltyType.getPenaltyTypes();
		final String [] fromColumns = {PENALTY_TYPE_MAP_KEY, PENALTY_TYPE_MAP_YARDS};
		// In the two-column layout, text2 shows the penalty name and text1 shows its yards.
		final int[] toIds = { android.R.id.text2, android.R.id.text1 };
		final List<HashMap<String, String>> spinnerItems = new ArrayList<HashMap<String, String>>();

		// The hint row sits at position 0, so a fresh spinner shows no real penalty. Its yards
		// field is empty.
		final HashMap<String, String> hint = new HashMap<String, String>();
		hint.put(PENALTY_TYPE_MAP_KEY, "Select a penalty...");
		hint.put(PENALTY_TYPE_MAP_YARDS, "");
		spinnerItems.add( hint );

		final int numberOfPenaltyTypes = penaltyTypes.size();
		for (int i = 0; i < numberOfPenaltyTypes; i++) {
			final HashMap<String, String> putMap = new HashMap<String, String>();
			final PenaltyType item = penaltyTypes.get(i);
			putMap.put(PENALTY_TYPE_MAP_KEY, item.toString());
			// The yards string is for display only. onItemSelected reads the yardage from the
			// enum, not from this map.
			putMap.put(PENALTY_TYPE_MAP_YARDS, Integer.toString(item.yards));
			spinnerItems.add( putMap );
		}
		final int spinnerId = R.layout.simple_spinner_two_columns;
		final SimpleAdapter adapter = new SimpleAdapter(this, spinnerItems, spinnerId, fromColumns, toIds);
		spPenalty.setAdapter(adapter);
	}
	private void initializeSpotOfFoul(final ToggleButton toggleButton, final YardlineSelector yardlineSelector) {
		final int fieldLength = getPreferences().fieldLength;
		final int yardloc = currentFootballEvent.yardlineEnd;

		// The selector starts with both of its yardlines on the current event's end yardline.
		yardlineSelector.configure(fieldLength, yardloc, yardloc, 1);
		yardlineSelector.setOnYardlineSelectorChangeListener(new PenaltyYardlineListener(this));

		toggleButton.setOnCheckedChangeListener(new PenaltySpotOfFoulListener(this, yardlineSelector, toggleButton));
	}

	private void initializeTeamNames() {
		// The single inherited team label is hidden, and one label is used for each side instead.
		teamname.setVisibility(View.GONE);

        // The offense is the home team when its CreatorGuid matches the event's team; otherwise
        // the visitor is used. The defense below is picked with the opposite choice, so the two
        // labels never show the same team.
        final TeamSeason offense = (mHomeTeam.CreatorGuid.equals(currentEvent.teamCreatorGuid)) ?
                mHomeTeam : mVisitorTeam;

		final String name1 = offense.team.teamName;
		teamname1.setText(name1);

        final TeamSeason defense = (mHomeTeam.CreatorGuid.equals(currentEvent.teamCreatorGuid)) ?
                mVisitorTeam : mHomeTeam;

		final String name2 = defense.team.teamName;
		teamname2.setText(name2);
	}
	/**
	 * Gives the game state's current yardline, truncated to an int. This is the base spot when
	 * neither spot-of-foul option is on.
	 */
	private int startYardlineOverriddenPenalty() {
		final int possibleSpot = (int) gameState.yardline;

		if (!gameState.getOffense().equals(gameState.activePlay.firstFootballEvent
				.getPossessingTeam(gameState))) {
			final int fieldLength = getPreferences().fieldLength;
		}

		return possibleSpot;
	}
    /**
     * Recomputes the end yardline from the chosen effect, the distances of the chosen penalties,
     * the direction of play and the spot-of-foul settings. Any change to a type or yardage spinner
     * triggers it.
     */
    public final void updateEndYardline() {
    	final PenaltyEffect effect = getPenaltyEffect();
		final PenaltyType type1 = getPenaltyType(penalty_type1);
		final PenaltyType type2 = getPenaltyType(penalty_type2);

		// With no penalty chosen on either side, the end yardline returns to where the event
		// itself ended.
		if (PenaltyType.Undefined.equals(type1) && PenaltyType.Undefined.equals(type2)) {
			yardlineSelector.setEndYardline(currentFootballEvent.yardlineEnd);
		} else {
			final boolean hasTypeA = !PenaltyType.Undefined.equals(type1);
			final boolean hasTypeB = !PenaltyType.Undefined.equals(type2);
			// A side whose type spinner still shows the hint contributes zero yards, even if its
			// yardage spinner has a value.
			final int offensivePenaltyDistance = hasTypeA ? getDistance(penalty_yards1) : 0;
			final int defensivePenaltyDistance = hasTypeB ? getDistance(penalty_yards2) : 0;
			// Reset on every call, so removing the defensive penalty clears an earlier true value.
			isChangeOfPossessionButDefensivePenalty = false;
			if (hasTypeB) {
				isChangeOfPossessionButDefensivePenalty = (!gameState.activePlay.firstFootballEvent
						.getPossessingTeam(gameState).equals(gameState.activePlay.getPossessingTeam()));
			}

			// Direction is +1 when the game's offense is the same object (reference comparison) as
			// the event's possessing team, and -1 otherwise. It is then forced to +1 for a
			// defensive penalty after a change of possession, unless the effect is Added.
			int direction = (gameState.getOffense() == currentFootballEvent.getPossessingTeam(gameState)) ? 1 : -1;
			direction = (isChangeOfPossessionButDefensivePenalty && !PenaltyEffect.Added.equals(effect)) ? 1 : direction;

			final boolean isOffensiveSpotOfFoulOn = hasTypeA && penalty_spotoffoul1.isChecked();
			final boolean isDefensiveSpotOfFoulOn = hasTypeB && penalty_spotoffoul2.isChecked();

        	// For dead-ball penalties, Offsetting and Declined keep the event's end yardline. Any
        	// other effect enforces from the first spot that applies: the offensive spot of foul,
        	// then the defensive spot of foul, then the game-state yardline.
        	if (deadBallPenalty) {
	    		switch (effect) {
	        		case Offsetting:
					case Declined:
						yardlineSelector.setEndYardline(currentFootballEvent.yardlineEnd);
	        			break;
					default:
	    				if (!isOffensiveSpotOfFoulOn && !isOffensiveManualSpotOfFoulOn) { // Old school spot of foul.
		    				if (isDefensiveSpotOfFoulOn || isDefensiveManualSpotOfFoulOn) { // on
								// Example: defensive selector at 30, direction 1, defensive 5,
								// offensive 0 gives an end yardline of 35.
								final int defensiveEndYardline = yardlineSelector2.getEndYardline();
								yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(defensiveEndYardline, direction, defensivePenaltyDistance, offensivePenaltyDistance));
		    				} else { // off
			    				final int possibleEndYardline = startYardlineOverriddenPenalty();
								yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(possibleEndYardline, direction, defensivePenaltyDistance, offensivePenaltyDistance));
		    				}
	    				} else { // on
				    		final int offensiveEndYardline = yardlineSelector1.getEndYardline();
							yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(offensiveEndYardline, direction,
									defensivePenaltyDistance, offensivePenaltyDistance));
	    				}
						break;
	        	}
        	} else {
	        	// For live-ball penalties, Override follows the same spot order as the dead-ball
	        	// case. Added enforces from the play's start yardline, Declined keeps the event's
	        	// end, and Offsetting returns to the active play's start.
	        	switch (effect) {
	        		case Override:
	    				if (!isOffensiveSpotOfFoulOn && !isOffensiveManualSpotOfFoulOn) { // Old school spot of foul.
		    				if (isDefensiveSpotOfFoulOn || isDefensiveManualSpotOfFoulOn) { // on
			    				final int defensiveEndYardline = yardlineSelector2.getEndYardline();
								yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(defensiveEndYardline, direction,
			    						defensivePenaltyDistance, offensivePenaltyDistance));
		    				} else { // off
			    				final int possibleEndYardline = startYardlineOverriddenPenalty();
								yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(possibleEndYardline, direction,
			    						defensivePenaltyDistance, offensivePenaltyDistance));
		    				}
	    				} else { // on
				    		final int offensiveEndYardline = yardlineSelector1.getEndYardline();
							yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(offensiveEndYardline, direction,
									defensivePenaltyDistance, offensivePenaltyDistance));
	    				}
	    				break;
					case Added:
						// Example: start 20, direction 1, defensive 15, offensive 0 gives 35.
						yardlineSelector.setEndYardline(checkForHalfTheDistanceYardline(
								currentFootballEvent.yardlineStart, direction, defensivePenaltyDistance,
								offensivePenaltyDistance));
						break;
					case Declined:
						yardlineSelector.setEndYardline(currentFootballEvent.yardlineEnd);
						break;
					case Offsetting:
						yardlineSelector.setEndYardline(gameState.activePlay.getStartYardline());
						break;
					// Reached when no effect is checked, which getPenaltyEffect reports as
					// Undefined. The selector is then left unchanged.
					default: // How did we get here?
						Log.w(TAG, "No Penalty Effect was selected.");
						break;
	        	}
        	}
		}
	}

    @NonNull
	public PenaltyEffect getPenaltyEffect() {
		int id = 0;
		if (penalty_effect == null) {
			return PenaltyEffect.Undefined;
		}
		// This is -1 when no radio button is checked, which falls through to Undefined.
		id = penalty_effect.getCheckedRadioButtonId();

		switch (id) {
			case R.id.penalty_effect_added:
				return PenaltyEffect.Added;
			case R.id.penalty_effect_declined:
				return PenaltyEffect.Declined;
			case R.id.penalty_effect_offsetting:
				return PenaltyEffect.Offsetting;
			case R.id.penalty_effect_override:
				return PenaltyEffect.Override;
			default:
				return PenaltyEffect.Undefined;
		}
	}

	@Override
	public void onClick(final View element) {
		PenaltyType pA = PenaltyType.Undefined;
		PenaltyType pB = PenaltyType.Undefined;

		// Clicks on any other view are ignored.
		if (element.equals(next)) {
			final Object valueA = penalty_type1.getSelectedItem();
			final Object valueB = penalty_type2.getSelectedItem();

			// instanceof already rejects null, so the null test adds nothing to the check.
			if ((valueA != null) && (valueA instanceof HashMap)) {
				final String nameA = (String) ((HashMap) valueA).get(PENALTY_TYPE_MAP_KEY);
				pA = PenaltyType.getByName(nameA);
			}

			if ((valueB != null) && (valueB instanceof HashMap)) {
				final String nameB = (String) ((HashMap) valueB).get(PENALTY_TYPE_MAP_KEY);
				pB = PenaltyType.getByName(nameB);
			}

			if (PenaltyType.Undefined.equals(pA) && PenaltyType.Undefined.equals(pB)) {
				AndroidHelper.showDialog(this, "Specify a Penalty", "Select either an offensive or defensive penalty.");
				return;
			}

			// The effect is checked only after at least one penalty is chosen, so the user sees
			// one error dialog at a time.
			final PenaltyEffect effect = getPenaltyEffect();
			if (PenaltyEffect.Undefined.equals(effect)) {
				penalty_effect.requestFocus();
				AndroidHelper.showDialog(this,"Specify a Penalty Effect",
		    		"You must specify whether the penalty overrode the play, was added, was declined, or if the penalties were offsetting.");
				return;
			}

			// Runs only after both checks pass, just before moving to the next screen.
			addActivitiesForToggleButtons();
			goToNext();
		}
	}

	/* Standard Android function for after this activity is created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendScreenViewToMetrics(TAG);
		
		setContentView(R.layout.event_entry_penalty);
		// Read before initializePenaltyEffects, which preselects Override and hides Added when it
		// is set.
		deadBallPenalty = getIntent().getExtras().getBoolean(INTENT_DEADBALLPENALTY, false);
		
		setupCurrentEvent();
		// The initializers below read currentEvent, currentFootballEvent, the team fields and the
		// injected views, so they run after these calls.
		initializeActivity();

		initializeTeamNames();

		initializeDistance(penalty_yards1);
		initializeDistance(penalty_yards2);
		penalty_yards1.setOnItemSelectedListener(this);
		penalty_yards2.setOnItemSelectedListener(this);

		initializePenaltyTypes(penalty_type1);
		initializePenaltyTypes(penalty_type2);
		// Listeners are attached after the adapters are set. A type selection later sets the
		// yardage spinner, which can fire onItemSelected again and recompute a second time.
		penalty_type1.setOnItemSelectedListener(this);
		penalty_type2.setOnItemSelectedListener(this);

		initializeSpotOfFoul(penalty_spotoffoul1, yardlineSelector1);
		initializeSpotOfFoul(penalty_spotoffoul2, yardlineSelector2);

		initializePenaltyEffects();

	}

	@Override
	public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView,
			final int position, final long id) {
		if (parentView.equals(penalty_type1) || parentView.equals(penalty_type2)) {

			final HashMap<String, String> item = (HashMap<String, String>) parentView.getItemAtPosition(position);
			// Resolves the newly selected row to a type; a null row counts as Undefined.
			final PenaltyType type = (item == null) ? PenaltyType.Undefined :
													 	PenaltyType.getByName(item.get(PENALTY_TYPE_MAP_KEY));

			final Spinner spinner = (Spinner) parentView;
			if (spinner.getId() == R.id.penalty_type1) {
				// The position equals the yardage, so this shows the type's standard distance and
				// the user can then change it.
				penalty_yards1.setSelection(type.yards);
			} else if (spinner.getId() == R.id.penalty_type2) {
				penalty_yards2.setSelection(type.yards);
			}

			updateEndYardline();
		} else if (parentView.equals(penalty_yards1) || parentView.equals(penalty_yards2)) {
			updateEndYardline();
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parentView) {

	}
	@Override
	public Event recordAction() {
		// An event that is not a penalty is logged and passed on with none of the penalty fields
		// set.
		if (!(currentEvent instanceof FootballPenaltyEvent)) {
			Log.w(TAG, "Unexpected type instead of Penalty: " + currentEvent.eventType);
			return super.recordAction();
		}

    	final FootballPenaltyEvent item = (FootballPenaltyEvent) currentEvent;

		final PenaltyType pA = getPenaltyType(penalty_type1);
		final PenaltyType pB = getPenaltyType(penalty_type2);

		// Each offensive field is cleared, so choosing the hint row after an earlier penalty
		// leaves no stale data behind.
		if ((PenaltyType.Undefined.equals(pA))) {
        	item.offensivePenalty = null;
	    	item.offensiveDistance = null;
	    	item.offensiveFromSpotOfFoul = false;
	    	item.offensiveLossOfDown = false;
	    	item.offensiveSpotOfFoul = null;
			item.offensiveTeamCreatorGuid = null;
			item.offensiveTeamSeasonId = null;
		} else {
        	item.offensivePenalty = pA.penaltyName;
	    	// The distance is parsed from the spinner's Integer text; a missing selection records
	    	// 0. The spot of foul is stored from the selector whether or not the toggle is
	    	// checked.
	    	item.offensiveDistance = (penalty_yards1.getSelectedItem() == null) ? 0
					: Integer.parseInt(penalty_yards1.getSelectedItem().toString());
	    	item.offensiveFromSpotOfFoul = penalty_spotoffoul1.isChecked();
	    	item.offensiveSpotOfFoul = yardlineSelector1.getEndYardline();
	    	item.offensiveLossOfDown = pA.isLossOfDown;
			// The offensive penalty is charged to the event's own team.
			item.offensiveTeamCreatorGuid = item.teamCreatorGuid;
			item.offensiveTeamSeasonId = item.TeamSeasonId;
		}

		if ((PenaltyType.Undefined.equals(pB))) {
        	item.defensivePenalty = null;
	    	item.defensiveDistance = null;
	    	item.defensiveFromSpotOfFoul = false;
	    	item.defensiveLossOfDown = false;
	    	item.defensiveSpotOfFoul = null;
			item.defensiveTeamCreatorGuid = null;
			item.defensiveTeamSeasonId = null;
		} else {
        	item.defensivePenalty = pB.penaltyName;
	    	item.defensiveDistance = (penalty_yards2.getSelectedItem() == null) ? 0
					: Integer.parseInt(penalty_yards2.getSelectedItem().toString());
	    	item.defensiveFromSpotOfFoul = penalty_spotoffoul2.isChecked();
	    	item.defensiveSpotOfFoul = yardlineSelector2.getEndYardline();
	    	item.defensiveLossOfDown = pB.isLossOfDown;

			// The defensive penalty is charged to the team other than the event's team. If that
			// team cannot be found, the defensive team fields keep their earlier values.
			final TeamSeason otherTeam = gameState.getOtherTeam(currentEvent.teamCreatorGuid);
			if (otherTeam == null) {
				if (!Flags.quiet)
					Log.e(TAG, "Missing teams, probably because the GameState game was lost somehow");
			} else {
				item.defensiveTeamCreatorGuid = otherTeam.CreatorGuid;
				item.defensiveTeamSeasonId = otherTeam.teamSeasonId;
			}
		}

		final PenaltyEffect effect = getPenaltyEffect();
		// For dead-ball penalties, Added or Undefined throws IllegalArgumentException. onClick
		// blocks Undefined, and initializePenaltyEffects hides Added.
		if (deadBallPenalty) {
			switch (effect) {
				case Declined:
					break;
				case Override:
					break;
				case Offsetting:
					break;
				default:
					throw new IllegalArgumentException("Invalid effect: " + effect);
			}
			item.effect = effect;
		} else {
				item.effect = effect;
		}

		// if we have reversed possession (team A commits offensive penalty
		// and team B commits defensive penalty, the yardline needs to be reversed
		if (isChangeOfPossessionButDefensivePenalty) {
				// we need to change the yard line.
				if (PenaltyEffect.Offsetting.equals(effect)) {
    					if (yardlineSelector != null) {
        					// Mirrors the yardline to the other team's view of the field. Example:
        					// field length 100 and selector end 30 record 70.
        					item.yardlineEnd = getPreferences().fieldLength - yardlineSelector.getEndYardline();
    					}
    			}
		}

		// The base class finishes recording after the penalty fields are set.
		return super.recordAction();
	}
}
