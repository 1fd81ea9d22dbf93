/*
 * A static holder with no instances; setting null clears it.
 */
package com.appharbr.sdk.configuration;

import androidx.annotation.Nullable;

/**
 * Keeps the configuration the engine was started with, for the engine to reload after each
 * successful start.
 */
public final class ConfigurationCache {
    /**
     * volatile, so a configuration set on one thread is seen by reads on any other thread.
     */
    private static volatile AHSdkConfiguration configuration;

    private ConfigurationCache() {
    }

    public static void setConfiguration(@Nullable AHSdkConfiguration sdkConfiguration) {
        configuration = sdkConfiguration;
    }

    @Nullable
    public static AHSdkConfiguration getConfiguration() {
        return configuration;
    }
}
