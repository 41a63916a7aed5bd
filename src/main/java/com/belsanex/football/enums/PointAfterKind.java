/*
 * Method of a point-after try. Parsing matches constant names exactly, and null or unknown strings
 * give Undefined.
 */
package com.belsanex.football.enums;

public enum PointAfterKind {
    Undefined,
    Kick,
    Run,
    Pass;

    public static PointAfterKind getByStringType(String stringType) {
        for (PointAfterKind i : values())
            if (i.toString().equals(stringType)) return i;
        return Undefined;
    }
}
