/*
 * The screen state as an int code, with lookups back from the code. fromValue, get and from are
 * the same linear search.
 */
package com.zalrobex.weplansdk;

/** Whether the screen was on, off or locked. */
public enum ScreenState {
    UNKNOWN(-1), ACTIVE(1), INACTIVE(2), LOCKED(3);

    public final int value;

    ScreenState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Only an active screen counts as on; an unknown state reads as on. */
    public boolean isScreenOn() {
        // LOCKED and INACTIVE both give false.
        return this == ACTIVE || this == UNKNOWN;
    }

    /**
     * A code with no matching constant, such as 0 or 4, maps to UNKNOWN, which isScreenOn then
     * treats as on.
     */
    public static ScreenState fromValue(int value) {
        for (ScreenState state : values()) {
            if (state.value == value) return state;
        }
        return UNKNOWN;
    }

    public static ScreenState get(int value) {
        return fromValue(value);
    }

    public static ScreenState from(int value) {
        return fromValue(value);
    }
}
