/*
 * Groups a game's events that share a play number into one play and derives from them the play's
 * quarter, clock, offense and possession, yardlines, points and running score. getFromEvents sorts
 * events into plays by ascending PlayNumberInGame, drops events from other games, and chains the
 * plays so each holds its predecessor; score, timeout and empty-play possession queries walk that
 * chain backward. The constructor, addEvent and removeEvent each run processEvents, which
 * refreshes the cached first and last events, quarter, clock and play number that the getters
 * read. The event list passed in is kept by reference and changed in place.
 */
package com.belsanex.football.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import football.util.text.format.YardlineTextFormatter;
import app.core.DatabaseUtils;
import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.football.enums.PenaltyEffect;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Contest;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.TeamSeason;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.IEventType;
import com.belsanex.shared.util.Guid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Wrapper class for {@link Event}s that occur as failed or successful offensive plays during a game.
 */
public final class Play {

	/**
	 * Log tag for the invalid-data errors logged by getFromEvents.
	 */
	public static final String TAG = "ds.fb.Play";

	/**
	 * Set by processEvents to the event at index 0; assigned only when the play has events.
	 */
	public Event firstEvent;

	public Event lastEvent;

	@NonNull
	public final Contest mGame;
	/**
	 * Preceding play in game order, or null for the first play; scores, timeout counts and the
	 * possession of an empty play recurse through this link.
	 */
	public final Play mPreviousPlay;
	public final FootballGamePreference mPrefs;
	public final TeamSeason mHomeTeam;
	public final TeamSeason mAwayTeam;
	/**
	 * {@link Event}s belonging to this play
	 */
	@NonNull
	public final List<Event> mEvents;
	/**
	 * Starts as the constructor's number, then processEvents replaces it with the last event's
	 * PlayNumberInGame whenever events exist.
	 */
	public double mPlayNumber;
	/**
	 * For an empty play processEvents sets 1 here and a full period in seconds below, e.g.
	 * periodLength 15 gives 900; getQuarter and getQuarterSecondsRemaining also overwrite these
	 * fields each time they run.
	 */
	public int quarter;
	public int quarterSecondsRemaining;
	/**
	 * Set only when the event at index 0 is a FootballEvent; it stays null even if later events
	 * are football events.
	 */
	public FootballEvent firstFootballEvent;
	public FootballEvent lastFootballEvent;

	public Play(@NonNull final Contest game, @NonNull final FootballGamePreference gamePreference,
			@NonNull final TeamSeason homeTeam, @NonNull final TeamSeason awayTeam,
			final Play previousPlay, @Nullable final List<Event> events, final Double playNumberInGame) {
		mGame = game;
		mPrefs = gamePreference;
		mHomeTeam = homeTeam;
		mAwayTeam = awayTeam;
		mPreviousPlay = previousPlay;
		// A null list becomes a new empty list; otherwise the caller's list is stored as is, so
		// addEvent and removeEvent change it.
		mEvents = events == null ? new ArrayList<>() : events;

		// An empty play has no event to take its number from, so the caller must supply one.
		if (mEvents.isEmpty() && playNumberInGame == null) {
			throw new IllegalArgumentException("PlayNumberInGame must be provided.");
		}

		mPlayNumber = playNumberInGame == null ? mEvents.iterator().next().PlayNumberInGame : playNumberInGame;

		// Runs after every field is assigned because it reads mPrefs and mEvents.
		processEvents();
	}

	public static List<Play> getFromEvents(final List<Event> events, final Contest game,
			final FootballGamePreference gamePreference, final TeamSeason homeTeam, final TeamSeason awayTeam) {
		// Empty input is rejected with an exception rather than returning an empty list.
		if (events.isEmpty()) {
			throw new IllegalArgumentException("Some events are required to build a GameState from GameState::getFromEvents()");
		}

		// The TreeMap orders plays by ascending number, e.g. numbers 3.0, 1.0, 2.5 come out as
		// 1.0, 2.5, 3.0, so each play's predecessor is the next lower number.
		final SortedMap<Double, List<Event>> eventMap = new TreeMap<>();
		for (final Event event : events) {
			// The bucket is created before the game check, so a number whose events all belong to
			// other games leaves an empty list that the build loop skips.
			if (!eventMap.containsKey(event.PlayNumberInGame)) {
				eventMap.put(event.PlayNumberInGame, new ArrayList<>());
			}

			// An event from another game is logged, unless Flags.quiet is set, and dropped instead
			// of failing the whole build.
			if (!game.CreatorGuid.equals(event.gameCreatorGuid)) {
				final IllegalArgumentException e = new IllegalArgumentException(String.format(Locale.US, "All events must be for the game \"%s\", not GameCreatorGuid %s", game, event.gameCreatorGuid));
				if (!Flags.quiet) {
					Log.e(TAG, "Invalid data", e);
				}
				continue;
			}

			eventMap.get(event.PlayNumberInGame).add(event);
		}

		final List<Play> playList = new ArrayList<>(eventMap.size());
		Play previousPlay = null;
		for (final List<Event> eventList : eventMap.values()) {
			if (!eventList.isEmpty()) {
				// Events inside a bucket keep their input order, and each new play receives the
				// one built just before it as its predecessor.
				previousPlay = new Play(game, gamePreference, homeTeam, awayTeam, previousPlay, eventList, eventList.iterator().next().PlayNumberInGame);
				playList.add(previousPlay);
			}
		}

		return playList;
	}

	/**
	 * Any event is accepted into an empty play; otherwise it must match every existing event's
	 * play number and game creator, and its QuarterNumber must equal the play's current quarter. A
	 * mismatch throws BusinessRuleViolationException, so true is the only value returned.
	 */
	private boolean isEventValidForThisPlay(final Event event) {
		if (mEvents.isEmpty()) {
			return true;
		}

		final int quarterNumber = getQuarter();
		for (final Event playEvent : mEvents) {
			if (!playEvent.PlayNumberInGame.equals(event.PlayNumberInGame) ||
					!playEvent.gameCreatorGuid.equals(event.gameCreatorGuid) ||
					(quarterNumber != event.QuarterNumber)) {
				final String message = "New event not valid for this play. " + event + " did not validate against " + playEvent;
				throw new BusinessRuleViolationException(message);
			}
		}

		return true;
	}

	/**
	 * Decides which side earns an event's points: Adjust events count for the offense when
	 * recorded by the offense's team, other non-football events never do, and football events need
	 * the offense flag plus either an end yardline above 0 or the PointAfter type.
	 */
	private boolean isOffensiveEvent(final Event event) {
		if (event.eventType.equals(FootballEventType.Adjust)) {
			return event.teamCreatorGuid.equals(getOffense().CreatorGuid);
		}

		if (!(event instanceof FootballEvent)) {
			return false;
		}

		final FootballEvent ffe = (FootballEvent) event;
		return ffe.isOffense && (ffe.yardlineEnd > 0 || ffe.eventType.equals(FootballEventType.PointAfter));
	}

	/**
	 * Only the first GameClock event in the play is checked, so a later clock event is not counted
	 * as a timeout here.
	 */
	private boolean isTimeoutInPlayForTeam(final Guid teamCreatorGuid) {
		final ClockEvent clockEvent = findFirstEventByType(EventType.GameClock);
		return clockEvent != null &&
				clockEvent.gameClockEventType.equals(ClockEventType.Timeout) &&
				teamCreatorGuid.equals(clockEvent.teamCreatorGuid);
	}

	private void processEvents() {
		if (mEvents.isEmpty()) {
			quarter = 1;
			quarterSecondsRemaining = mPrefs.periodLength * 60;
			return;
		}

		this.firstEvent = mEvents.get(0);
		this.lastEvent = mEvents.get(mEvents.size() - 1);

		FootballEvent firstEvent = null;
		FootballEvent lastEvent = null;

		// The unconditional break limits this loop to index 0.
		for (final Event event : mEvents) {
			// Only the play's opening event can be its first football event
			if (event instanceof FootballEvent) {
				firstEvent = (FootballEvent) event;
			}
			break;
		}

		// Scans backward so the last FootballEvent is found even when non-football events follow
		// it.
		for (int i = mEvents.size() - 1; i >= 0; i--) {
			final Event event = mEvents.get(i);
			// Get the last football event
			if (event instanceof FootballEvent) {
				lastEvent = (FootballEvent) event;
				break;
			}
		}

		this.firstFootballEvent = firstEvent;
		this.lastFootballEvent = lastEvent;

		this.quarter = getQuarter();
		this.quarterSecondsRemaining = getQuarterSecondsRemaining();
		// getPlayNumber reads this.lastEvent, so it must run after the assignment above.
		this.mPlayNumber = getPlayNumber();
	}

	/**
	 * Replaces the first event of the same type: the old one is removed, the new one is validated
	 * against the rest, and if validation throws the old event goes back to its former index
	 * before the exception is rethrown. On success the new event is appended at the end, not at
	 * the old index, e.g. [A(Run), B(Penalty)] plus a new Run C gives [B, C].
	 */
	public boolean addEvent(final Event event) {
		Event existingEvent = findFirstEventByType(event.eventType);
		int existingIndex = -1;
		if (existingEvent != null) {
			existingIndex = mEvents.indexOf(existingEvent);
			mEvents.remove(existingEvent);
		}
		try {
			isEventValidForThisPlay(event);
		} catch (final BusinessRuleViolationException e) {
			if (existingIndex >= 0) {
				mEvents.add(existingIndex, existingEvent);
			}
			throw e;
		}
		mEvents.add(event);
		processEvents();
		return true;
	}

	@Nullable
	public <T extends Event> T findFirstEventByType(final IEventType type) {
		for (final Event event : mEvents) {
			if (type.equals(event.eventType)) {
				return (T)event;
			}

		}

		return null;
	}

	@NonNull
	public final String getAction(final boolean includeScore, @NonNull final SQLiteDatabase db) {
		StringBuilder action = new StringBuilder();

		final List<Event> events;

		// Put the Penalty last
		final Event penaltyEvent = findFirstEventByType(FootballEventType.Penalty);
		if (penaltyEvent == null) {
			events = mEvents;
		} else {
			events = new ArrayList<>(mEvents.size());
			for (final Event mEvent : mEvents) {
				// Matching by equals removes the penalty from its original position before it is
				// appended last.
				if (!mEvent.equals(penaltyEvent)) {
					events.add(mEvent);
				}
			}

			events.add(penaltyEvent);
		}

		for (final Event event : events) {
			// Any team guid other than the home team's is treated as the away team.
			final TeamSeason teamPerformingAction = event.teamCreatorGuid.equals(mHomeTeam.CreatorGuid) ? mHomeTeam : mAwayTeam;
			final TeamSeason teamNotPerformingAction = event.teamCreatorGuid.equals(mHomeTeam.CreatorGuid) ? mAwayTeam : mHomeTeam;

			String description;
			if (event instanceof FootballEvent) {
				description = event.getPlayDescription(mPrefs, teamPerformingAction.team, teamNotPerformingAction.team,
						((FootballEvent) event).getDescriptionPlayer1(db), ((FootballEvent) event).getDescriptionPlayer2(db),
						false, false);
			} else {
				description = event.getPlayDescription(mPrefs, teamPerformingAction.team, teamNotPerformingAction.team,
						null, null, false, false);
			}

			if (description == null || description.length() > 0) {
				if (event instanceof FootballPenaltyEvent) {
					// Note that this means that having a penalty will always put the penalty at the END of the string regardless of when it happened during the play.
					if (action.length() > 0) {
						action.append(". ");
					}
				}
				action.append(description);
			}
		}

		// The suffix appears only when this play itself scored; the numbers shown are cumulative
		// scores through this play.
		if (includeScore && (this.getPointsForOffense() != 0 || this.getPointsForDefense() != 0)) {
			if (action.length() > 0) {
				action.append(' ');
			}
			action.append(String.format(Locale.US, "(%s %d vs %s %d)",
					mHomeTeam.team.teamAcronym, getScoreForHome(), mAwayTeam.team.teamAcronym, getScoreForVisitor()));
		}

		return action.toString();
	}

	@NonNull
	public TeamSeason getDefense() {
		// Returns the home team when the offense's opponent is the home team, otherwise the away
		// team.
		return mGame.homeTeamCreatorGuid.equals(mGame.getOtherTeam(this.getOffense().CreatorGuid)) ?
				mHomeTeam : mAwayTeam;
	}

	public final int getDown() {
		// Down 1 is the default when the play does not open with a football event.
		return firstFootballEvent == null ? 1 : firstFootballEvent.down;
	}

	/**
	 * Takes the last non-negative yardlineEnd among football events, e.g. ends 35 then -1 give 35;
	 * returns -1 when none is set.
	 */
	public final int getEndYardline() {
		int endYardline = -1;
		for (final Event event : mEvents) {
			if (event instanceof FootballEvent) {
				int e = ((FootballEvent) event).yardlineEnd;
				if (e >= 0) {
					endYardline = e;
				}
			}
		}
		return endYardline;
	}

	@NonNull
	public List<Event> getEvents() {
		return mEvents;
	}

	@NonNull
	public String getLocation() {
		final String result;

		// Describes the first football event when there is one, otherwise the play's first event.
		final Event event = firstFootballEvent == null ? firstEvent : firstFootballEvent;
		if (event instanceof ClockEvent) {
			result = "";
		} else if (!(event instanceof FootballEvent)) {
			final IEventType eventType = event.eventType;
			result = eventType.getName();
		} else {
			final FootballEvent firstPlayEventStarted = (FootballEvent) event;
			final IEventType firstPlayEventType = firstPlayEventStarted.eventType;
			// Clock and period label, e.g. 125 seconds left in quarter 2 gives "2:05 2Q"; with
			// halves, period 2 is "2H", and past the regulation count of 2 or 4 it becomes "OT"
			// plus the period number, e.g. "OT5".
			final String time = String.format(Locale.US, "%d:%02d %s",
					firstPlayEventStarted.QuarterSecondsRemaining / 60,
					firstPlayEventStarted.QuarterSecondsRemaining % 60,
					firstPlayEventStarted.QuarterNumber > (mPrefs.useHalves ? 2 : 4) ? "OT" + firstPlayEventStarted.QuarterNumber : firstPlayEventStarted.QuarterNumber + (mPrefs.useHalves ? "H" : "Q"));

			// A kick gives a kickoff line with the start yardline, PointAfter and Adjust give
			// fixed labels, and every other type gives down and distance, e.g. "3rd and 7",
			// followed by yardline and clock.
			result = FootballEventType.Kick.equals(firstPlayEventType) ?
					String.format(Locale.US, "Kickoff\n%s\n%s",
							YardlineTextFormatter.format(getStartYardline(), mPrefs.fieldLength, getOffense().team.teamAcronym, getDefense().team.teamAcronym),
							time
					) : FootballEventType.PointAfter.equals(firstPlayEventType) ?
					"Point After" : FootballEventType.Adjust.equals(firstPlayEventType) ?
							"Adjust Event" : String.format(Locale.US, "%d%s and %d\n%s\n%s",
							getDown(), DatabaseUtils.ordinalSuffix(getDown()), getYardsToGo(),
							YardlineTextFormatter.format(getStartYardline(), mPrefs.fieldLength, getOffense().team.teamAcronym, getDefense().team.teamAcronym),
							time
					);
		}

		return result;
	}

	@NonNull
	public TeamSeason getNonpossessingTeam() {
		final TeamSeason team;
		if (mEvents.isEmpty()) {
			if (mPreviousPlay == null) {
				team = mAwayTeam;
			} else {
				final TeamSeason previousTeamWithPossession = mPreviousPlay.getNonpossessingTeam();
				team = previousTeamWithPossession == null ? mAwayTeam : previousTeamWithPossession;
			}
		} else {
			final Guid teamCreatorGuid = lastFootballEvent != null && lastFootballEvent.hasPossession ?
					mGame.getOtherTeam(lastFootballEvent.teamCreatorGuid) :
					(lastFootballEvent == null ? mGame.getOtherTeam(lastEvent.teamCreatorGuid) : lastFootballEvent.teamCreatorGuid);
			team = getTeam(teamCreatorGuid);
		}
		return team;
	}

	@NonNull
	public TeamSeason getOffense() {
		final Guid teamCreatorGuid;
		if (firstFootballEvent == null) {
			teamCreatorGuid = firstEvent.teamCreatorGuid;
		} else if (!firstFootballEvent.isOffense) {
			teamCreatorGuid = mGame.getOtherTeam(firstFootballEvent.teamCreatorGuid);
		} else {
			teamCreatorGuid = firstFootballEvent.teamCreatorGuid;
		}
		return getTeam(teamCreatorGuid);
	}

	/**
	 * @return Play Number of the last event, or -1 when there is none
	 */
	public final double getPlayNumber() {
		return lastEvent == null ? -1 : lastEvent.PlayNumberInGame;
	}

	/**
	 * Sums Points of events not counted as offensive; an Override or Offsetting penalty resets the
	 * sum to 0 and is itself skipped, while events after it still add. E.g. a 2-point defensive
	 * event, then an Override penalty, then nothing gives 0. A Penalty-typed event must be a
	 * FootballPenaltyEvent for the cast.
	 */
	public int getPointsForDefense() {
		int points = 0;
		for (final Event event : mEvents) {
			if (event.eventType.equals(FootballEventType.Penalty)) {
				final FootballPenaltyEvent penaltyEvent = (FootballPenaltyEvent) event;
				if (PenaltyEffect.Override.equals(penaltyEvent.effect) || PenaltyEffect.Offsetting.equals(penaltyEvent.effect)) {
					// A negating penalty discards the points counted so far
					points = 0;
					continue;
				}
			}
			if (!isOffensiveEvent(event)) {
				points += event.Points;
			}
		}

		return points;
	}

	/**
	 * Mirrors getPointsForDefense for offensive events, e.g. a 6-point offensive event followed by
	 * an Offsetting penalty yields 0.
	 */
	public int getPointsForOffense() {
		int points = 0;
		for (final Event event : mEvents) {
			if (event.eventType.equals(FootballEventType.Penalty)) {
				final FootballPenaltyEvent penaltyEvent = (FootballPenaltyEvent) event;
				if (PenaltyEffect.Override.equals(penaltyEvent.effect) || PenaltyEffect.Offsetting.equals(penaltyEvent.effect)) {
					// A negating penalty discards the points counted so far
					points = 0;
					continue;
				}
			}

			if (isOffensiveEvent(event)) {
				points += event.Points;
			}
		}

		return points;
	}

	@NonNull
	public TeamSeason getPossessingTeam() {
		final TeamSeason team;
		if (mEvents.isEmpty()) {
			if (mPreviousPlay == null) {
				team = mHomeTeam;
			} else {
				final TeamSeason previousTeamWithPossession = mPreviousPlay.getPossessingTeam();
				team = previousTeamWithPossession == null ? mHomeTeam : previousTeamWithPossession;
			}
		} else {
			final Guid teamCreatorGuid = lastFootballEvent == null ? lastEvent.teamCreatorGuid :
					(!lastFootballEvent.hasPossession ? mGame.getOtherTeam(lastFootballEvent.teamCreatorGuid) : lastFootballEvent.teamCreatorGuid);
			team = getTeam(teamCreatorGuid);
		}
		return team;
	}

	/**
	 * Takes the highest QuarterNumber among events, starting from 1, e.g. events in quarters 2 and
	 * 3 give 3; it also writes the quarter field as a side effect.
	 */
	public int getQuarter() {
		quarter = 1;
		for (final Event event : mEvents) {
			if (event.QuarterNumber != null && (quarter < event.QuarterNumber)) {
				quarter = event.QuarterNumber;
			}
		}

		return quarter > 0 ? quarter : 1;
	}

	/**
	 * Starts from a full period of the current quarter, using overtimeLength past quarter 4 (or
	 * half 2) and periodLength otherwise, then lowers it to the smallest QuarterSecondsRemaining
	 * among events. E.g. periodLength 12 gives 720; events at 700 and 655 give 655. Negative
	 * results are returned as 0, and the field is written as a side effect.
	 */
	public int getQuarterSecondsRemaining() {
		int quarterNumber = getQuarter();

		// Set default value based on quarterNumber
		quarterSecondsRemaining = (quarterNumber > (mPrefs.useHalves ? 2 : 4) ?
				mPrefs.overtimeLength : mPrefs.periodLength) * 60;

		for (final Event event : mEvents) {
			if (event.QuarterNumber != null) {
				if (event.QuarterNumber > quarterNumber) {
					quarterNumber = event.QuarterNumber;
					quarterSecondsRemaining = (quarterNumber > (mPrefs.useHalves ? 2 : 4) ? mPrefs.overtimeLength : mPrefs.periodLength) * 60;
				}

				if (event.QuarterSecondsRemaining != null) {
					if (quarterSecondsRemaining > event.QuarterSecondsRemaining) {
						quarterSecondsRemaining = event.QuarterSecondsRemaining;
					}
				}
			}
		}

		return quarterSecondsRemaining <= 0 ? 0 : quarterSecondsRemaining;
	}

	/**
	 * Gets the home score after this Play.
	 *
	 * @return The score after the events in this play.
	 */
	public final int getScoreForHome() {
		// Adds this play's points to the predecessor's home score: offense points when home has
		// the ball, defense points otherwise, e.g. previous 7 with home on defense scoring 2 gives
		// 9. Recursion depth equals the number of earlier plays.
		return getOffense().CreatorGuid.equals(mGame.homeTeamCreatorGuid) ?
				getPointsForOffense() + (mPreviousPlay != null ? mPreviousPlay.getScoreForHome() : 0) :
				getPointsForDefense() + (mPreviousPlay != null ? mPreviousPlay.getScoreForHome() : 0);
	}

	/**
	 * Gets the visitor score after this Play.
	 *
	 * @return The score after the events in this play.
	 */
	public final int getScoreForVisitor() {
		// Same recursion as getScoreForHome, with the away team's points.
		return getOffense().CreatorGuid.equals(mGame.awayTeamCreatorGuid) ?
				getPointsForOffense() + (mPreviousPlay != null ? mPreviousPlay.getScoreForVisitor() : 0) :
				getPointsForDefense() + (mPreviousPlay != null ? mPreviousPlay.getScoreForVisitor() : 0);
	}

	/**
	 * Returns the first non-negative yardlineStart among football events, or -1 when none is set.
	 */
	public final int getStartYardline() {
		for (final Event event : mEvents) {
			if (event instanceof FootballEvent) {
				int startYardline = ((FootballEvent) event).yardlineStart;
				if (startYardline >= 0) {
					return startYardline;
				}
			}
		}

		return -1;
	}

	@NonNull
	public TeamSeason getTeam(final Guid teamCreatorGuid) {
		// Any guid that is not the home team's, null included, maps to the away team.
		return mHomeTeam.CreatorGuid.equals(teamCreatorGuid) ? mHomeTeam : mAwayTeam;
	}

	public final int getYardsToGo() {
		// Without an opening football event, the preference's yardsToFirst is used.
		return firstFootballEvent == null ? mPrefs.yardsToFirst : firstFootballEvent.yardsToGo;
	}

	/**
	 * Requires firstFootballEvent to be set. The final comparison is by reference, so
	 * possessionTeam must be the same mHomeTeam or mAwayTeam object this play holds.
	 */
	public boolean hasChangeInPossession(TeamSeason possessionTeam) {
		// A kickoff is not a change in possession
		if (FootballEventType.Kick.equals(firstFootballEvent.eventType)) {
			return false;
		}
		// A field goal attempt always changes possession
		if (FootballEventType.FieldGoal.equals(firstFootballEvent.eventType)) {
			return true;
		}
		return hasFieldGoalGood() || hasFieldGoalBlocked() || hasTouchdown() || hasSafety() || (getPossessingTeam()) != possessionTeam;
	}

	public boolean hasDefensiveOffsettingPenalty() {
		final FootballPenaltyEvent penaltyEvent = findFirstEventByType(FootballEventType.Penalty);
		// True only when the first penalty names a defensive penalty and has the Override effect.
		return penaltyEvent != null && !LogUtils.isEmpty(penaltyEvent.defensivePenalty) && PenaltyEffect.Override.equals(penaltyEvent.effect);
	}

	public boolean hasFieldGoalBlocked() {
		final FootballFieldGoalEvent fieldGoalEvent = findFirstEventByType(FootballEventType.FieldGoal);
		return fieldGoalEvent != null && fieldGoalEvent.blocked;
	}

	public boolean hasFieldGoalGood() {
		final FootballFieldGoalEvent fieldGoalEvent = findFirstEventByType(FootballEventType.FieldGoal);
		return fieldGoalEvent != null && fieldGoalEvent.good;
	}

	public boolean hasFumbleCaused() {
		return findFirstEventByType(FootballEventType.FumbleCaused) != null;
	}

	public boolean hasNegatingPenalty() {
		final FootballPenaltyEvent penaltyEvent = findFirstEventByType(FootballEventType.Penalty);
		// Override and Offsetting are the effects that zero the play's points in the point totals.
		return penaltyEvent != null &&
				(PenaltyEffect.Override.equals(penaltyEvent.effect) ||
						PenaltyEffect.Offsetting.equals(penaltyEvent.effect));
	}

	public boolean hasOffensiveOffsettingPenalty() {
		final FootballPenaltyEvent penaltyEvent = findFirstEventByType(FootballEventType.Penalty);
		return penaltyEvent != null && !LogUtils.isEmpty(penaltyEvent.offensivePenalty) && PenaltyEffect.Override.equals(penaltyEvent.effect);
	}

	public boolean hasQuarterEvent() {
		// True when any GameClock event is in the play, whatever its clock event type.
		return (ClockEvent) findFirstEventByType(EventType.GameClock) != null;
	}

	public boolean hasSafety() {
		if (mEvents.isEmpty()) {
			return false;
		}

		for (final Event event : mEvents) {
			// Any event worth exactly 2 points counts as a safety, except a two-point try.
			if (event.Points == 2 && !(event instanceof FootballPointAfterEvent)) {
				return true;
			}
		}

		return false;
	}

	public boolean hasTouchdown() {
		if (mEvents.isEmpty()) {
			return false;
		}

		for (final Event event : mEvents) {
			// The first 6-point event decides: it counts unless the first penalty is Offsetting,
			// and an Override penalty does not cancel it here.
			if (event.Points == 6) {
				final FootballPenaltyEvent penaltyEvent = findFirstEventByType(FootballEventType.Penalty);
				return penaltyEvent == null || !PenaltyEffect.Offsetting.equals(penaltyEvent.effect);
			}
		}

		return false;
	}

	public boolean isEmpty() {
		return mEvents.isEmpty();
	}

	public boolean removeEvent(final Event event) {
		// processEvents runs only when something was actually removed.
		if (mEvents.contains(event)) {
			mEvents.remove(event);
			processEvents();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts down from 3 per half, regulation only, by walking back through earlier plays while
	 * they stay in the same quarter group (1–2 or 3–4) and subtracting one per play whose first
	 * clock event is this team's timeout. E.g. in quarter 4 with two such plays in quarters 3 and
	 * 4, it returns 1.
	 */
	public int timeOutsRemainingForTeam(final Guid teamCreatorGuid) {
		if (teamCreatorGuid == null) {
			throw new IllegalArgumentException("teamCreatorGuid can not be null.");
		}

		final int currentQuarterNumber = this.getQuarter();
		// Overtime, or any quarter past the regulation count, has no timeouts left by this count.
		if (currentQuarterNumber < 1 || currentQuarterNumber > (mPrefs.useHalves ? 2 : 4)) {
			return 0;
		}

		int countAvailable = 3;
		Play playCounting = this;
		int countingQuarterNumber = currentQuarterNumber;
		while (playCounting != null && countAvailable > 0 &&
				((currentQuarterNumber == 1 || currentQuarterNumber == 2) &&
						(countingQuarterNumber == 1 || countingQuarterNumber == 2) ||
						(currentQuarterNumber == 3 || currentQuarterNumber == 4) &&
								(countingQuarterNumber == 3 || countingQuarterNumber == 4))) {
			if (playCounting.isTimeoutInPlayForTeam(teamCreatorGuid)) {
				countAvailable--;
			}
			playCounting = playCounting.mPreviousPlay;
			// A missing predecessor maps to quarter 0, which matches neither group and ends the
			// loop.
			countingQuarterNumber = playCounting == null ? 0 : playCounting.getQuarter();
		}
		return countAvailable;
	}

	@Override
	@NonNull
	public String toString() {
		// The play number is printed with no decimals, so fractional numbers such as 2.5 are
		// rounded in this text.
		return String.format(Locale.US, "Play { Number: %.0f, FirstEvent: %s } ", mPlayNumber, firstEvent == null ? "null" : firstEvent);
	}
}
