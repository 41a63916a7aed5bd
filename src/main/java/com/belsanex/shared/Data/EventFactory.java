/*
 * Turns stored event rows into Event objects. It resolves the type string in the eventType column
 * to an IEventType and instantiates that type's data class by reflection. Subclasses supply
 * makeEvent(Cursor), and makeEventBase gives them the typed, empty instance for the cursor's
 * current row. fillFromCursor then populates it, though only GameClock events are read from the
 * cursor here, and getColumnList exposes the column order those reads depend on.
 */
package com.belsanex.shared.Data;

import android.database.Cursor;
import android.util.Log;

import app.text.MessageBuilder;
import app.helper.Flags;

import com.belsanex.shared.enums.EventType;
import com.belsanex.shared.enums.IEventType;

public abstract class EventFactory implements IEventFactory {
    /**
     * Twenty-three columns whose order fixes the indexes seen by positional reads; fillFromCursor
     * starts clock events at column 0.
     */
    public static final String SELECT_COLUMN_LIST = "_id, eventGuid, eventType, gameId, gameCreatorGuid, teamSeasonId, teamCreatorGuid, onBehalfOfTeamSeasonId, playNumberInGame, eventNumberInPlay, points, gameTime, quarterNumber, quarterSecondsRemaining, deviceId, creatorGuid, updatedOn, createdOn, submittedOn, postedOn, erroredOn, deletedOn, clockEventType";
    public static final String TAG = "ds.sh.EventFactory";

    @Override
    public abstract <T extends Event> T makeEvent(Cursor cursor);

    @Override
    public String getColumnList() {
        return SELECT_COLUMN_LIST;
    }

    @Override
    public <T extends Event> Event fillFromCursor(IEventType eventType, Cursor cursor) {
        Event event;
        Event makeEvent = makeEvent(eventType);
        if (EventType.GameClock.equals(eventType)) {
            // Relies on makeEvent having built a ClockEvent for GameClock; otherwise the cast
            // throws ClassCastException.
            ClockEvent clockEvent = (ClockEvent) makeEvent;
            clockEvent.fillFromCursor(cursor, 0);
            event = clockEvent;
        } else {
            String message = MessageBuilder.concat("Invalid shared event type: ", eventType);
            if (!Flags.quiet) {
                Log.e(TAG, message);
            }
            event = makeEvent;
        }
        return event;
    }

    @Override
    public IEventType getByStringType(String type) {
        for (EventType eventType : EventType.values()) {
            if (eventType.getType().equals(type)) {
                return eventType;
            }
        }
        try {
            return EventType.valueOf(type);
        } catch (IllegalArgumentException unused) {
            return EventType.None;
        }
    }

    @Override
    public <T extends Event> T makeEvent(IEventType eventType) {
        if (eventType == null) {
            throw new IllegalArgumentException("EventType required.");
        } else if (eventType.getDataType() != null) {
            try {
                T t = (T) eventType.getDataType().newInstance();
                t.eventType = eventType;
                return t;
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Could not construct a ");
                sb.append(eventType);
                sb.append(": ");
                sb.append(e.getMessage());
                throw new IllegalArgumentException(sb.toString(), e);
            }
        } else {
            throw new IllegalArgumentException(MessageBuilder.concat("EventType ", eventType, " does not have a valid implementation class."));
        }
    }

    /**
     * Reads the eventType column of the current row by name, so the query must select it;
     * getColumnIndexOrThrow throws IllegalArgumentException otherwise.
     */
    public <T extends Event> T makeEventBase(Cursor cursor) {
        return makeEvent(getByStringType(cursor.getString(cursor.getColumnIndexOrThrow("eventType"))));
    }
}
