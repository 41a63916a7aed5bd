/*
 * Lets code store, score and build events from any event type enum through one set of accessors.
 */
package com.belsanex.shared.enums;

import com.belsanex.shared.Data.Event;

/**
 * Common contract of the shared and the sport-specific event type enums.
 */
public interface IEventType {
    /**
     * The type string stored in events.eventType and sent to the API as "EventType".
     */
    String getType();

    /**
     * The event data class built for this type, or null when the type has none.
     */
    Class<? extends Event> getDataType();

    String getName();

    int getPoints();

    /**
     * EventType returns true for all of its types.
     */
    boolean ignorePlayerId();
}
