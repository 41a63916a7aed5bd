/*
 * Reasons for entering a team by hand, with a name lookup that returns null when nothing matches.
 */
package com.belsanex.shared.enums;

/**
 * Why a team was entered by hand instead of being picked from the search results.
 */
public enum Reason {
    schoolNotFound,
    teamNotFound,
    doNotSeeOpponent;

    /**
     * Matches the constant name exactly; a team may have no reason, so null or unknown input gives
     * null.
     */
    public static Reason getByEnumName(String enumName) {
        // The comparison is case-sensitive, so "TeamNotFound" gives null.
        for (Reason i : values())
            if (i.name().equals(enumName)) return i;
        return null;
    }
}
