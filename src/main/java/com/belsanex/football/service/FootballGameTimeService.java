package com.belsanex.football.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.shared.Data.DB;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;
import com.belsanex.shared.Data.QuarterTimeRemaining;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.service.IGameTimeService;
import com.belsanex.shared.util.Guid;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Instrumented
public final class FootballGameTimeService implements IGameTimeService {

	/** Repository to query data. */
	@Inject public SQLiteDatabase gDatabase;
	
	@Inject
	public IGamePreferenceFactory gPrefFactory;

	/**
	 * Returns true when a new max game time can be applied. Only clock or None events in the
	 * removed span are deleted; any other real event in that span blocks the change.
	 */
	@Override
	public boolean isValidComparedToCurrentGameTime(long currentElapsedSeconds,
			long currentMaxElapsedSeconds, @NonNull Guid gameGuid) {
		// Moving the time forward removes no span, so there is nothing to check or delete.
		if (currentElapsedSeconds > currentMaxElapsedSeconds) {
			return true;
		}
		
		final Cursor cursor = this.gDatabase.rawQuery("SELECT creatorGuid, eventType FROM events" +
				" WHERE gameCreatorGuid = ? AND deletedOn IS NULL" +
				" AND gameTime > ? AND gameTime <= ?", LogUtils.toStringArray(new Serializable[]{gameGuid, currentElapsedSeconds, currentMaxElapsedSeconds}));
		
		final List<Guid> eventsToDelete = new ArrayList<>();
		
		try {
			if (cursor.moveToFirst()) {
				do {
					final Guid guid = DB.getGuid(cursor, 0);
					final String eventTypeName = DB.getString(cursor, 1);
					final FootballEventType eventType;
					
					try {
						eventType = FootballEventType.valueOf(eventTypeName);
						if (!eventType.equals(FootballEventType.None)) {
							// A real football event lies in the span being cut off, so the change
							// is refused and nothing is deleted.
							return false;
						} else {
							eventsToDelete.add(guid);
						}
					} catch (final IllegalArgumentException e) {
						// event might be an EventType instead
						try {
							final EventType possibleType = EventType.valueOf(eventTypeName);
							if (possibleType.equals(EventType.GameClock) || possibleType.equals(EventType.None)) {
								eventsToDelete.add(guid);
							} else {
								return false;
							}
						} catch (final IllegalArgumentException ex) {
							// An unknown type name is neither deleted nor blocking, and the scan
							// carries on.
							if (!Flags.quiet) Log.e("fb.service.GameTimeSvc", String.format(Locale.US, "Event type %s could not be found", eventTypeName));
						}
					}
				} while (cursor.moveToNext());
			}
			
		} finally {
			cursor.close();
		}

		// Deletion runs only after the whole scan, so a refusal partway through leaves every row
		// in place.
		Event.deleteByCreatorGuids(this.gDatabase, gameGuid, eventsToDelete);
		return true;
	}
	
	/**
	 * Gets time remaining in given quarter
	 * @param elapsedSeconds The total seconds elapsed in the game.
	 * @param gamePrefs The preferences for the current game.
	 * @return The quarter number and time remaining in the quarter, in seconds.
	 */
	public static QuarterTimeRemaining getQuarterTimeRemaining(long elapsedSeconds, GamePreference gamePrefs) {
		// Period length and overtime length are stored in minutes.
		final int numPeriods = gamePrefs.useHalves ? 2 : 4; // Quarters or halves
		final int timeRemainingPeriodSeconds = gamePrefs.periodLength * 60;
		final int timeRemainingOvertimeSeconds = gamePrefs.overtimeLength * 60;
		
		final long totalRegulationSeconds = timeRemainingPeriodSeconds * numPeriods;
		long quarter;
		long timeRemaining;
		
		if (elapsedSeconds < totalRegulationSeconds) {
			quarter = 1 + elapsedSeconds / timeRemainingPeriodSeconds;
			timeRemaining = timeRemainingPeriodSeconds - (elapsedSeconds % timeRemainingPeriodSeconds);
		} else {
			final long overtimeElapsedSeconds = elapsedSeconds - totalRegulationSeconds;
			// Overtime periods are numbered after regulation. With 4 quarters of 15 min and 10 min
			// OT, elapsed 3900 gives period 5 with 300 s left.
			quarter = 1 + numPeriods + overtimeElapsedSeconds / timeRemainingOvertimeSeconds;
			timeRemaining = timeRemainingOvertimeSeconds - (overtimeElapsedSeconds % timeRemainingOvertimeSeconds); 
		}
		
		// The end of regulation and each overtime boundary map to the end of the earlier period:
		// with 4x15 min, elapsed 3600 gives quarter 4 with 0 s. A boundary inside regulation is
		// the start of the next quarter: elapsed 900 gives quarter 2 with 900 s.
		if ((quarter - 1 == numPeriods && timeRemaining == timeRemainingPeriodSeconds)
		|| (quarter > numPeriods && timeRemaining == timeRemainingOvertimeSeconds)) {
			// At a period boundary, report the end of the previous period
			quarter -= 1;
			timeRemaining = 0;
		}
		
		return new QuarterTimeRemaining((int) quarter, (int) timeRemaining);
	}
	
	/**
	 * This works completely a completely opposite fashion of {@link #getQuarterTimeRemaining(long, GamePreference)}
	 * going from period and time remaining to seconds elapsed.
	 * @param period The current period of the game.
	 * @param timeRemaining The seconds remaining in the period.
	 * @param gamePrefs The preferences for the current game.
	 * @return The number of seconds elapsed through the whole game.
	 */
	public static long getElapsedSeconds(long period, long timeRemaining, GamePreference gamePrefs) {
		final boolean useHalves = gamePrefs.useHalves;
		final int minutesPerPeriod = gamePrefs.periodLength;
		final int minutesPerOvertime = gamePrefs.overtimeLength;
		long elapsed;
		
		// Period numbers are 1-based; period 0 or below throws.
		if (period < 1) {
			throw new IllegalArgumentException("Periods (quarters) start at 1.");
		}
		
		final long numPeriods = useHalves ? 2 : 4;
		final long secondsPerPeriod = minutesPerPeriod * 60;
		
		if (period <= numPeriods) {
			elapsed = ((period - 1) * secondsPerPeriod) + (secondsPerPeriod - timeRemaining);
		} else {
			final long secondsPerOvertime = minutesPerOvertime * 60;
			final long overtimePeriods = 1 + numPeriods;
			// With 4x15 min and 10 min OT, period 5 with 300 s left gives 600 + 0 - 300 + 3600 =
			// 3900.
			elapsed = secondsPerOvertime + ((period - overtimePeriods) * secondsPerOvertime) - timeRemaining +
					(numPeriods * secondsPerPeriod);
		}
		
		return elapsed;
	}

}
