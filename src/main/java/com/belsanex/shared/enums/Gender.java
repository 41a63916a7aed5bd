/*
 * Team genders, with a lookup from stored text that falls back to Coed.
 */
package com.belsanex.shared.enums;

public enum Gender {
    /**
     * Order matters to spinners built from values(): the football team dialog selects position 1,
     * Boys.
     */
    Girls,
    Boys,
    Coed;

    /**
     * Matches the constant name written by toString; unknown or null input gives Coed.
     */
    public static Gender getByDb(String dbValue) {
        // The comparison is case-sensitive, so "boys" gives Coed.
        for (Gender i : values())
            if (i.toString().equals(dbValue)) return i;
        return Coed;
    }
}
