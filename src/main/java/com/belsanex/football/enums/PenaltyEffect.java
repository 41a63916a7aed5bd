/*
 * How a penalty is applied. Parsing matches constant names exactly and falls back to Undefined for
 * unknown or null input.
 */
package com.belsanex.football.enums;

public enum PenaltyEffect {
    Undefined,
    Override,
    Added,
    Declined,
    Offsetting;

    public static PenaltyEffect getByStringType(String stringType) {
        for( PenaltyEffect i : values() )
            if( i.toString().equals(stringType) ) return i;
        return Undefined;
    }
}
