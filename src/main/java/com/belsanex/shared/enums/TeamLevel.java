/*
 * Team levels, with a lookup from stored text that falls back to Other.
 */
package com.belsanex.shared.enums;

public enum TeamLevel {
    /**
     * The team dialog's spinner lists these in this order, and its positions are the ordinals.
     */
    Varsity,
    JV,
    Freshman,
    Sophomore,
    MiddleSchool,
    Youth,
    Other;

    /**
     * Matches the constant name written by toString; the column may be NULL, and null or unknown
     * input gives Other so the level can be saved again.
     */
    public static TeamLevel getByDb(String dbValue) {
        for (TeamLevel i : values())
            if (i.toString().equals(dbValue)) return i;
        return Other;
    }
}
