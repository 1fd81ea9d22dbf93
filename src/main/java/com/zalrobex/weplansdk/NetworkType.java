/*
 * Maps a connection kind to an int code and back. fromValue, get and from are the same lookup.
 */
package com.zalrobex.weplansdk;

/** The kind of data connection in use. */
public enum NetworkType {
    UNKNOWN(-1), NONE(0), MOBILE(1), WIFI(2), ROAMING(3), TETHERING(4);

    public final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A code that no constant has gives UNKNOWN. For example, fromValue(4) is TETHERING and
     * fromValue(7) is UNKNOWN.
     */
    public static NetworkType fromValue(int value) {
        for (NetworkType type : values()) {
            if (type.value == value) return type;
        }
        return UNKNOWN;
    }

    public static NetworkType get(int value) {
        return fromValue(value);
    }

    public static NetworkType from(int value) {
        return fromValue(value);
    }
}
