/*
 * Gives XML resources fixed integer identifiers, so other code can name each one instead of using
 * its number.
 */
package com.belsanex.shared;

public final class R$xml {
    /**
     * These compile-time constants are inlined into callers, so changing a value needs those
     * callers recompiled.
     */
    public static final int backup_rules = 2131951616;
    public static final int global_tracker = 2131951618;
    public static final int network_security_config = 2131951619;
    public static final int standalone_badge = 2131951620;
    public static final int standalone_badge_gravity_bottom_end = 2131951621;
    public static final int standalone_badge_gravity_bottom_start = 2131951622;
    public static final int standalone_badge_gravity_top_start = 2131951623;
}
