/*
 * Maps coverage level codes 0 to 7 to levels. The value field, getValue() and value() all return
 * the same code. mapOrNull returns null for a code no level has, while fromValue, get and from all
 * fall back to COVERAGE_UNKNOWN. For example, mapOrNull(8) is null and fromValue(8) is
 * COVERAGE_UNKNOWN.
 */
package com.zalrobex.weplansdk;

/** Radio coverage, from none to 5G. */
public enum CoverageLevel {
    COVERAGE_UNKNOWN(0), COVERAGE_OFF(1), COVERAGE_NULL(2), COVERAGE_LIMITED(3),
    COVERAGE_2G(4), COVERAGE_3G(5), COVERAGE_4G(6), COVERAGE_5G(7);

    public final int value;

    CoverageLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int value() {
        return value;
    }

    /** The level with this value, or null for a value no level has. */
    public static CoverageLevel mapOrNull(int value) {
        // A linear scan over the eight levels; values() returns a new array on every call.
        for (CoverageLevel level : values()) {
            if (level.value == value) return level;
        }
        return null;
    }

    public static CoverageLevel fromValue(int value) {
        CoverageLevel level = mapOrNull(value);
        return level != null ? level : COVERAGE_UNKNOWN;
    }

    public static CoverageLevel get(int value) {
        return fromValue(value);
    }

    public static CoverageLevel from(int value) {
        return fromValue(value);
    }
}
