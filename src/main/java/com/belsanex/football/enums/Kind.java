/*
 * Distinguishes punt from kickoff. Any string other than exactly "Punt", including null, parses as
 * Kickoff.
 */
package com.belsanex.football.enums;

public enum Kind {
    Punt,
    Kickoff;

    public static Kind getByStringType(String stringType) {
        for (Kind i : values())
            if (i.toString().equals(stringType)) return i;
        return Kickoff;
    }
}
