package com.belsanex.football.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.belsanex.football.enums.FootballEventType;
import com.belsanex.shared.BusinessRuleViolationException;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.Data.EventFactory;
import com.belsanex.shared.Data.IEventFactory;
import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.IEventType;
import com.belsanex.shared.sync.SyncUtilities;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class to create new Play objects that are specific to
 * the object type they will be persisted to.
 */
@SuppressWarnings("CheckResult")
public final class FootballEventFactory extends EventFactory {
    public static final String TAG = "ds.fb.FbEventFactory";

    @NonNull
    @Inject
    public SyncUtilities gSyncUtilities;

    /**
     * Creates a new, empty event object of the type stored in the passed cursor's row.
     *
     * @param cursor Cursor, moved to the expected, Play row.
     * @return the new event object.
     */
    @Override
    public <T extends Event> T makeEvent(Cursor cursor) {
        FootballEventType eventType = FootballEventType.getByStringType(cursor.getString(cursor.getColumnIndexOrThrow("eventType")));

        // Unknown or None types fall back to the shared event types, so non-football rows in the
        // table are still built.
        if (eventType != null && !FootballEventType.None.equals(eventType)) {
            return makeEvent(eventType);
        } else {
            return (T) super.makeEventBase(cursor);
        }
    }

    /**
     * Finds all events which have a {childTypeName}CreatorGuid filled but not a
     * {childTypeName}Id (or a team id without its creator guid), lets each event resolve
     * its foreign keys and resubmits the events that changed.
     *
     * @param db
     * @param factory
     * @return true if any event was updated.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean updateFkFromApiIds(SQLiteDatabase db, IEventFactory factory) {
        // The shared event foreign keys are resolved first; this method's result is true if either
        // that step or the football pass updated something.
        boolean rowsUpdated = Event.updateFkFromApiIds(db, factory, gSyncUtilities);
        List<com.belsanex.shared.Data.Event> events = new ArrayList<com.belsanex.shared.Data.Event>();
        StringBuilder sb = new StringBuilder();
        // Selects rows where a player or team creator guid is set but its id is missing or a
        // placeholder (-1 for players, below 1 for teams), and rows where a positive team id has
        // no creator guid.
        sb.append("SELECT ").append(factory.getColumnList()).append(" FROM ").append("events").append(" WHERE");
        sb.append(" ((kickerId IS NULL OR kickerId = -1) AND (kickerCreatorGuid IS NOT NULL))");
        sb.append(" OR ((passerId IS NULL OR passerId = -1) AND (passerCreatorGuid IS NOT NULL))");
        sb.append(" OR ((receiverId IS NULL OR receiverId = -1) AND (receiverCreatorGuid IS NOT NULL))");
        sb.append(" OR ((runnerId IS NULL OR runnerId = -1) AND (runnerCreatorGuid IS NOT NULL))");
        sb.append(" OR ((interceptorId IS NULL OR interceptorId = -1) AND (interceptorCreatorGuid IS NOT NULL))");
        sb.append(" OR ((defenderId IS NULL OR defenderId = -1) AND (defenderCreatorGuid IS NOT NULL))");
        sb.append(" OR ((passerId IS NULL OR passerId = -1) AND (passerCreatorGuid IS NOT NULL))");
        sb.append(" OR ((tacklerId IS NULL OR tacklerId = -1) AND (tacklerCreatorGuid IS NOT NULL))");
        sb.append(" OR ((assistId IS NULL OR assistId = -1) AND (assistCreatorGuid IS NOT NULL))");
        sb.append(" OR ((offensiveTeamSeasonId IS NULL OR offensiveTeamSeasonId < 1) AND (offensiveTeamCreatorGuid IS NOT NULL))");
        sb.append(" OR ((defensiveTeamSeasonId IS NULL OR defensiveTeamSeasonId < 1) AND (defensiveTeamCreatorGuid IS NOT NULL))");
        sb.append(" OR (offensiveTeamCreatorGuid IS NULL AND offensiveTeamSeasonId IS NOT NULL AND offensiveTeamSeasonId > 0)");
        sb.append(" OR (defensiveTeamCreatorGuid IS NULL AND defensiveTeamSeasonId IS NOT NULL AND defensiveTeamSeasonId > 0)");

        // The query has no parameters, so an empty argument array is passed.
        Cursor cursor = db.rawQuery(sb.toString(), new String[]{});

        try {
            if (cursor.moveToFirst()) {
                do {
                    com.belsanex.shared.Data.Event rowEvent = factory.makeEvent(cursor);
                    rowEvent.fillFromCursor(cursor, 0);
                    events.add(rowEvent);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        // Rows are all read and the cursor closed before resubmitting, so submitToApi never runs
        // while the cursor is open.
        for (com.belsanex.shared.Data.Event event : events) {
            if (event.ensureSportEventFkSet(db)) {
                // Only events whose keys actually changed are sent again.
                event.submitToApi(db, gSyncUtilities);
                rowsUpdated = true;
            }
        }

        return rowsUpdated;
    }

    @Override
    public IEventType getByStringType(String intStringType) {
        IEventType factoryType;

        // The stored string form of each football type is tried first, then the enum constant
        // name, and only then the shared types.
        for (FootballEventType fbType : FootballEventType.values()) {
            if (fbType.getType().equals(intStringType)) {
                return fbType;
            }
        }

        try {
            factoryType = FootballEventType.valueOf(intStringType);
        } catch (IllegalArgumentException ex) {
            factoryType = super.getByStringType(intStringType);
        }

        return factoryType;
    }

    /**
     * Creates a new local Event object and populates its
     * fields from the passed cursor.
     *
     * @param cursor Querying cursor
     * @return new Play object or subclass for typed rows
     */
    @Override
    public <T extends Event> Event fillFromCursor(Cursor cursor) {
        Event play = makeEvent(cursor);
        return fillFromCursor(play.eventType, cursor);
    }

    /**
     * Creates a new local Event Object and populates its
     * fields from the passed cursor according to the given event type.
     *
     * @param eventType a football or a shared event type
     * @return new Play object or subclass for typed rows
     */
    @Override
    public <T extends Event> Event fillFromCursor(IEventType eventType, Cursor cursor) {
        // The event is built from the given type, not from the cursor's eventType column.
        Event event = makeEvent(eventType);

        if (eventType instanceof FootballEventType) {
            // Football types are filled entirely here and do not go through the shared factory
            // path.
            event.fillFromCursorEvent(cursor, 0);
            return event;
        }

        // Only football or shared EventType values are accepted; any other IEventType
        // implementation is a business rule violation.
        if (!(eventType instanceof EventType)) {
            String errorText = "Invalid event type passed to factory: " + eventType;
            throw new BusinessRuleViolationException(errorText);
        }

        return super.fillFromCursor(eventType, cursor);
    }

    @Override
    public String getColumnList() {
        return FootballEvent.SELECT_COLUMN_LIST;
    }
}
