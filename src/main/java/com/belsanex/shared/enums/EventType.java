/*
 * Defines the event types common to all sports. Each carries its stored type string, its event
 * data class, a display name and a point value, and exposes them through IEventType so these and
 * sport-specific types can be handled alike.
 */
package com.belsanex.shared.enums;

import com.belsanex.shared.Data.ClockEvent;
import com.belsanex.shared.Data.Event;

/**
 * Event types shared by every sport, each mapped to the event data class that holds its details.
 */
public enum EventType implements IEventType {
    /**
     * None must stay the first constant: ordinal 0 marks an invalid type. It has no data class, so
     * getDataType returns null for it.
     */
    None("none", null, "None", 0),
    /**
     * The type string equals the constant name, so valueOf on a stored eventType also finds it.
     */
    GameClock("GameClock", ClockEvent.class, "Game Clock", 0);

    public final String type;
    public final Class<? extends Event> dataType;
    public final String name;
    /**
     * Both shared types score 0.
     */
    public final int points;

    <T extends Event> EventType(String type, Class<T> dataType, String name, int points) {
        // The generic constructor accepts any Event subclass, or null as None uses.
        this.type = type;
        this.dataType = dataType;
        this.name = name;
        this.points = points;
    }

    @Override
    public String getType() { return type; }

    @Override
    public Class<? extends Event> getDataType() {
        return dataType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public boolean ignorePlayerId() {
        // Shared events are not tied to a player.
        return true;
    }
}
