/*
 * Outcome of a pass. getByStringType matches constant names exactly and returns Undefined for
 * anything else, including null.
 */
package com.belsanex.football.enums;

public enum PassResult {
    Undefined,
    Complete,
    Incomplete,
    Interception,
    Sack;

    public static PassResult getByStringType(String stringType) {
        for( PassResult i : values() )
            if( i.toString().equals(stringType) ) return i;
        return Undefined;
    }
}
