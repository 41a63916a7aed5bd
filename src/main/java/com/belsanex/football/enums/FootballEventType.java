/*
 * Enumerates the kinds of football event and implements the shared event-type interface. Each
 * constant pairs a string key with the FootballEvent subclass that holds its details, a display
 * name and a point value. getByStringType maps a stored key back to a constant and falls back to
 * None, the one constant whose data class is null. Every constant has 0 points, and ignorePlayerId
 * returns false for all of them.
 */
package com.belsanex.football.enums;

import com.belsanex.football.data.FootballAdjustEvent;
import com.belsanex.football.data.FootballEvent;
import com.belsanex.football.data.FootballFieldGoalEvent;
import com.belsanex.football.data.FootballFumbleCausedEvent;
import com.belsanex.football.data.FootballInterceptionEvent;
import com.belsanex.football.data.FootballKickEvent;
import com.belsanex.football.data.FootballLateralEvent;
import com.belsanex.football.data.FootballPassBreakupEvent;
import com.belsanex.football.data.FootballPassEvent;
import com.belsanex.football.data.FootballPenaltyEvent;
import com.belsanex.football.data.FootballPointAfterEvent;
import com.belsanex.football.data.FootballPuntEvent;
import com.belsanex.football.data.FootballRecoveryEvent;
import com.belsanex.football.data.FootballReturnEvent;
import com.belsanex.football.data.FootballRunEvent;
import com.belsanex.football.data.FootballTackleEvent;
import com.belsanex.shared.Data.Event;
import com.belsanex.shared.enums.IEventType;

/**
 * Football event types, each mapped to the event data class that holds its details.
 */
public enum FootballEventType implements IEventType {
    /**
     * None is the fallback of getByStringType, so unknown keys end up here, with a null data class
     * and the lowercase key "none".
     */
    None("none", null, "None", 0),
    Adjust("Adjust", FootballAdjustEvent.class, "Adjust", 0),
    FieldGoal("FieldGoal", FootballFieldGoalEvent.class, "Field Goal", 0),
    FumbleCaused("FumbleCaused", FootballFumbleCausedEvent.class, "Fumble Caused", 0),
    Interception("Interception", FootballInterceptionEvent.class, "Interception", 0),
    Kick("Kick", FootballKickEvent.class, "Kick", 0),
    Lateral("Lateral", FootballLateralEvent.class, "Lateral", 0),
    Pass("Pass", FootballPassEvent.class, "Pass", 0),
    PassBreakup("PassBreakup", FootballPassBreakupEvent.class, "Pass Breakup", 0),
    Penalty("Penalty", FootballPenaltyEvent.class, "Penalty", 0),
    PointAfter("PointAfter", FootballPointAfterEvent.class, "Point After", 0),
    Punt("Punt", FootballPuntEvent.class, "Punt", 0),
    Recovery("Recovery", FootballRecoveryEvent.class, "Recovery", 0),
    Return("Return", FootballReturnEvent.class, "Return", 0),
    Run("Run", FootballRunEvent.class, "Run", 0),
    Tackle("Tackle", FootballTackleEvent.class, "Tackle", 0);

    public final String type;
    /**
     * This is null only for None, so getDataType() on None returns null.
     */
    public final Class<? extends FootballEvent> dataType;
    public final String name;
    public final int points;

    <T extends FootballEvent> FootballEventType(String type, Class<T> dataType, String  name, int points) {
        this.type = type;
        this.dataType = dataType;
        this.name = name;
        this.points = points;
    }

    @Override
    public String getType() { return type; }

    @Override
    public Class<? extends Event> getDataType() {
        // The narrower field can be returned as Class<? extends Event> because FootballEvent is a
        // subtype of Event.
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
        return false;
    }

    /**
     * A linear scan over values() compares each key with equals, so matching is exact and
     * case-sensitive. "Run" gives Run, but "run" or null falls through to None, because
     * equals(null) is false.
     */
    public static FootballEventType getByStringType(String stringType) {
        for (FootballEventType i : values())
            if (i.getType().equals(stringType)) return i;
        return None;
    }
}
