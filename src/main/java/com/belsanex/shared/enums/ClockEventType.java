/*
 * Kinds of game clock event, with a lookup from stored text that falls back to None.
 */
package com.belsanex.shared.enums;

public enum ClockEventType {
    None,
    Timeout,
    OfficialTimeout,
    QuarterEnded,
    HalftimeStarted,
    HalftimeEnded,
    EndGame,
    CLOCK_ADJUST;

    /**
     * Matches the constant name, which toString writes to the DB and the API; anything else,
     * including null, gives None.
     */
    public static ClockEventType getByApiString(String apiString) {
        // The comparison is case-sensitive, so "clock_adjust" gives None.
        for (ClockEventType i : values())
            if (i.toString().equals(apiString)) return i;
        return None;
    }
}
