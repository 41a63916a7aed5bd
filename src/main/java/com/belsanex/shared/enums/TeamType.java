/*
 * Team types, stored and read back through getDbValue; unknown text reads as Other.
 */
package com.belsanex.shared.enums;

public enum TeamType {
    School,
    Club,
    Other;

    /**
     * The text stored in teams.teamType; the same as toString, which is what the row is saved
     * with.
     */
    public String getDbValue() {
        return toString();
    }

    /**
     * Matches the stored text; the column may be NULL, and null or unknown input gives Other, not
     * School, so such a team stays editable.
     */
    public static TeamType getByDb(String dbValue) {
        // The lookup compares against getDbValue, so changing that method changes what is matched.
        for (TeamType i : values())
            if (i.getDbValue().equals(dbValue)) return i;
        return Other;
    }
}
