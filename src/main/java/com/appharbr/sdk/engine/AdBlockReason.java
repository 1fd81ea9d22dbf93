/*
 * Maps block reasons to the numeric ids carried in reports, and back.
 */
package com.appharbr.sdk.engine;

/**
 * Why an ad was blocked; the numeric id is the one carried in reports.
 */
public enum AdBlockReason {
    APP_EXPERIENCE_FORCE_CLOSE_AD(1);

    private final int id;

    AdBlockReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Searches all constants in turn. An unknown id, such as 0, gives null rather than a default.
     * This overloads the built-in valueOf(String), which takes a constant name instead.
     */
    public static AdBlockReason valueOf(int id) {
        for (AdBlockReason reason : values()) {
            if (reason.id == id) {
                return reason;
            }
        }
        return null;
    }
}
