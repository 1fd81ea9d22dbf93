/*
 * Enum persisted by name: nameOf and fromName convert in both directions, mapping null to a null
 * name and to NONE respectively.
 */
package com.tappx.ads;

/**
 * How often an ad option is shown; stored in parcels by name.
 */
public enum ShowMode {
    ALWAYS,
    NEVER,
    NONE,
    ONCE,
    TWICE;

    /**
     * Unknown or missing names give NONE.
     */
    public static ShowMode fromName(String name) {
        if (name != null) {
            for (ShowMode mode : values()) {
                // Matching is exact and case-sensitive, so "once" gives NONE, not ONCE.
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
        }
        return NONE;
    }

    public static String nameOf(ShowMode mode) {
        return mode != null ? mode.name() : null;
    }
}
