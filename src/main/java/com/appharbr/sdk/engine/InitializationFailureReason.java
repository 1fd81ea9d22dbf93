/*
 * Lists the reasons the engine could not start, each with a readable message for the publisher.
 */
package com.appharbr.sdk.engine;

/**
 * Why the engine could not start.
 */
public enum InitializationFailureReason {
    MISSING_API_KEY("API key is missing"),
    CONFIGURATION_FAILED("Configuration could not be loaded");

    /**
     * Fixed English text per constant; it isn't localized.
     */
    private final String readableHumanReason;

    InitializationFailureReason(String readableHumanReason) {
        this.readableHumanReason = readableHumanReason;
    }

    public String getReadableHumanReason() {
        return readableHumanReason;
    }
}
