/*
 * Game clock event: an Event subtype carrying a ClockEventType, which it writes to the event row
 * as column clockEventType and to the API JSON as GameClockEventType, and restores from a cursor
 * or a service response. Persistence goes through insertOrUpdateEvent, which ensures the foreign
 * key, gathers base columns and then the clock column into one ContentValues, and hands them to
 * the base insert. The static setNewGameTime turns a chosen quarter and clock reading into elapsed
 * seconds. It submits a quarter-finish event for each quarter skipped, then submits a CLOCK_ADJUST
 * event when the new time lies strictly inside a period.
 */
package com.belsanex.shared.Data;


import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.football.service.FootballGameTimeService;
import com.belsanex.shared.enums.ClockEventType;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.util.Guid;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Locale;

/**
 * Game Clock Event Data Class
 */
@Instrumented
public class ClockEvent extends Event
{
    /**
     * Stored as its toString text and read back through ClockEventType.getByApiString; toString
     * and the JSON methods substitute or dereference it, so it can be null only until one of those
     * runs.
     */
    public ClockEventType gameClockEventType;

    @Override public void overwriteFromResponse(final IServiceResponse response) {
        // Each event that passes the base checks is handed to the single-event overload in turn.
        for (final Event obsEvent : super.basicChecksForOverwrite(response)) {
            overwriteFromResponse(obsEvent);
        }
    }

    @Override public void overwriteFromResponse(final SQLiteDatabase database, final Event obsEvent) {
        super.overwriteFromResponseBase(database, obsEvent);

        // The cast expects the response event to be a ClockEvent; any other Event subtype throws
        // ClassCastException here, after the base fields were already copied.
        this.gameClockEventType = ((ClockEvent)obsEvent).gameClockEventType;
    }

    /**
     * Leaves gameClockEventType null until it is set directly or filled from a cursor or response.
     */
    public ClockEvent() {}

    public ClockEvent( final Guid gameCreatorGuid
                     , final Guid teamCreatorGuid
                     , final Double onBehalfOfTeamSeasonId
                     , final long teamSeasonId
                     , final ClockEventType gameClockEventType)
    {
        super(gameCreatorGuid, teamCreatorGuid, onBehalfOfTeamSeasonId, teamSeasonId);
        this.gameClockEventType = gameClockEventType;
    }

    /**
     * Clock events need only the generic event foreign key, so this delegates straight to the base
     * check.
     */
    @Override public boolean ensureSportEventFkSet(final SQLiteDatabase database) { return super.ensureEventFkSet(database); }

    @Override public int fillFromCursor(final Cursor cursor, int index) { return super.fillFromCursor(cursor, index); }
    @Override public int fillFromCursorEvent(final Cursor cursor, int index) { return fillFromCursor(cursor, index); }
    @Override public int fillFromCursorSpecifics(final Cursor cursor, int index) {
        // Looks the column up by name rather than by position, so it throws
        // IllegalArgumentException when the cursor lacks clockEventType. It returns index
        // unchanged because no positional columns are consumed.
        this.gameClockEventType = ClockEventType.getByApiString(DB.getStringOrNull(cursor,cursor.getColumnIndexOrThrow("clockEventType")));

        return index;
    }
    
    /**
     * Construct a simple string representation of an event for debugging.
     *
     * @return A string representation of the Event.
     */
    @Override public String toString() {
        // Locale.US fixes the number format regardless of device locale. A null eventType or clock
        // type prints as the corresponding None value instead of failing.
        return String.format( Locale.US, "%s { game: %s, teamSeasonId: %d, qtr/sec: %d/%d, gameClockEventType: %s }"
                            , (eventType != null ? eventType : EventType.None).getType()
                            , gameCreatorGuid == null ? "null" : gameCreatorGuid.toString()
                            , TeamSeasonId
                            , QuarterNumber, QuarterSecondsRemaining, (gameClockEventType != null ? gameClockEventType : ClockEventType.None).toString() );
    }


    /**
     * Overridden empty, so clock events skip the base validation of QuarterSecondsRemaining.
     */
    @Override public void checkQuarterSecondsRemaining() { /* no-op */ }

    @Override public Long insertOrUpdateEvent(final SQLiteDatabase database, final IEventFactory factory) {
        // Run before the values are built so the foreign key is in place when the base columns are
        // read.
        ensureSportEventFkSet(database);

        final ContentValues values = new ContentValues();
        super.insertOrUpdate(values);
        insertOrUpdateSpecifics(values);

        return super.insertOrUpdate(database, factory, values);
    }

    @Override public void insertOrUpdateSpecifics(final ContentValues values) {
        // A null type is stored as SQL NULL rather than a string.
        values.put("clockEventType", this.gameClockEventType == null ? null : this.gameClockEventType.toString() );
    }

    /**
     * Set a new game time from hidden clock controls. Add quarter finish events for each
     * quarter that we're skipping, and add a clock adjust event for the resulting time
     * when it falls inside a period.
     *
     * @param gameTime current game time, in seconds elapsed
     * @param newQuarter new quarter
     * @param newMinutesLeft new number of minutes remaining
     * @param newSecondsLeft  new number of seconds remaining (within the minute)
     * @param gameCreatorGuid game we're in
     * @param originatingTeamCreatorGuid submitting team
     * @param onBehalfOfTeamSeasonId team season passed to the quarter finish events
     * @param originatingTeamSeasonId submitting team season
     *
     * @return new gametime in seconds
     */
    public static long setNewGameTime(@NonNull final SQLiteDatabase database
                                      , @NonNull final GamePreference gamePrefs
                                      , @NonNull final IEventFactory factory
                                      , @NonNull final SyncUtilities syncUtilities
                                      , final long gameTime
                                      , final long newQuarter
                                      , final long newMinutesLeft
                                      , final long newSecondsLeft
                                      , @NonNull final Guid gameCreatorGuid
                                      , @NonNull final Guid originatingTeamCreatorGuid
                                      , @NonNull final Long onBehalfOfTeamSeasonId
                                      , @NonNull final Long originatingTeamSeasonId
                                      )
    {
        // With halves there are 2 regulation periods, otherwise 4; any higher period number counts
        // as overtime below.
        final int numberOfQuarters = gamePrefs.useHalves ? 2 : 4;
        // period length
        final long QUATER_LENGTH_SECONDS = gamePrefs.periodLength * 60;
        // Settings are in minutes, so a 10-minute overtime becomes 600 seconds.
        final long OVERTIME_LENGTH_SECONDS = gamePrefs.overtimeLength * 60;

        final QuarterTimeRemaining currentTimeRemaining = FootballGameTimeService.getQuarterTimeRemaining(gameTime, gamePrefs);
        // The new reading is converted to seconds remaining before conversion to elapsed time; 5
        // minutes 30 seconds gives 60*5+30 = 330 seconds left in newQuarter.
        long gameTimeNew = FootballGameTimeService.getElapsedSeconds(newQuarter, 60L * newMinutesLeft + newSecondsLeft, gamePrefs);

        // Converting the new elapsed time back yields the quarter and remaining seconds the adjust
        // event records.
        final QuarterTimeRemaining newTimeRemaining = FootballGameTimeService.getQuarterTimeRemaining(gameTimeNew, gamePrefs);

        // Finishes every quarter from the current one up to, but not including, newQuarter; going
        // from quarter 2 to quarter 4 finishes 2 and 3. Moving backwards or staying in the same
        // quarter submits nothing.
        for (long quarterToFinish = currentTimeRemaining.getQuarter(); quarterToFinish < newQuarter; ++quarterToFinish) {
            markQuarterFinished(factory, gameCreatorGuid, originatingTeamCreatorGuid, onBehalfOfTeamSeasonId, originatingTeamSeasonId
                                , getNextSequence(database, gameCreatorGuid), quarterToFinish, false, gamePrefs)
                    .submitToApi(database, syncUtilities);
        }

        // The adjust is skipped when the time is zero or a full period. With 15-minute quarters,
        // quarter 3 at 15:00 gives 900, which is not below 900, so no event; 7:30 gives 450 and an
        // event is submitted.
        if (newTimeRemaining.getTimeRemaining() > 0 && ((newTimeRemaining.getQuarter() <= numberOfQuarters && newTimeRemaining.getTimeRemaining() < QUATER_LENGTH_SECONDS)
                                                        || (newTimeRemaining.getQuarter() > numberOfQuarters && newTimeRemaining.getTimeRemaining() < OVERTIME_LENGTH_SECONDS)))
        {
            // only add a clock adjust when the new time falls inside a period
            final ClockEvent adjClockEvent = (ClockEvent)factory.makeEvent(EventType.GameClock);
            adjClockEvent.gameClockEventType = ClockEventType.CLOCK_ADJUST;
            adjClockEvent.gameCreatorGuid = gameCreatorGuid;
            adjClockEvent.gameTime = gameTimeNew;
            adjClockEvent.QuarterNumber = newTimeRemaining.getQuarter();
            adjClockEvent.QuarterSecondsRemaining = newTimeRemaining.getTimeRemaining();
            // The sequence number is requested after the quarter-finish events have been
            // submitted.
            adjClockEvent.PlayNumberInGame = getNextSequence(database, gameCreatorGuid);
            // Uses the originating team season, not onBehalfOfTeamSeasonId, which only reaches the
            // quarter-finish events.
            adjClockEvent.OnBehalfOfTeamSeasonId = originatingTeamSeasonId;
            adjClockEvent.TeamSeasonId = originatingTeamSeasonId;
            adjClockEvent.teamCreatorGuid = originatingTeamCreatorGuid;
            adjClockEvent.submitToApi(database, syncUtilities);
        }

        // Returned whether or not an adjust event was submitted.
        return gameTimeNew;
    }

    @Override public String GetEventJSONString(@NonNull final Gson gson) throws ServiceCallException
    {
        // Extends the base JSON fragment with one more comma-prefixed member rather than building
        // a closed object.
        final StringBuilder sb = new StringBuilder(super.GetEventJSONString(gson));

        sb.append(",\"GameClockEventType\": ");
        // Requires gameClockEventType to be set; a null value throws NullPointerException here.
        sb.append(GsonInstrumentation.toJson(gson, this.gameClockEventType.toString()));

        return sb.toString();
    }

    @Override public String getPlayDescription(@Nullable final GamePreference gamePrefs
                                                  , @Nullable final Team homeTeam
                                                  , @Nullable final Team awayTeam
                                                  , @Nullable final Player player1
                                                  , @Nullable final Player player2
                                                  , final boolean isPlayInProgress
                                                  , final boolean isWithTeam) {
        // The description is only the clock type text; every argument is ignored, and a null type
        // throws NullPointerException.
        return gameClockEventType.toString();
    }
}
