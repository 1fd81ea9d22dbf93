/*
 * Built only through Builder, whose build copies its values into an immutable configuration;
 * apiKey is the one required value. The other getters return fixed empty or full collections. Only
 * the key, the debug switches and muting vary between configurations.
 */
package com.appharbr.sdk.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the publisher starts the engine with: its API key, debug switches and whether ads are
 * muted.
 */
public class AHSdkConfiguration {
    private final String apiKey;
    /**
     * Holds the same AHSdkDebug instance the builder was given. That object's blockAll can still
     * change, so later withBlockAll calls show up here too.
     */
    private final AHSdkDebug debugConfig;
    private final boolean muted;
    private final long interstitialTimeout;
    private final long rewardedTimeout;

    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.debugConfig = builder.debugConfig;
        this.muted = builder.muted;
        this.interstitialTimeout = builder.interstitialTimeout;
        this.rewardedTimeout = builder.rewardedTimeout;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    @Nullable
    public AHSdkDebug getDebugConfig() {
        return debugConfig;
    }

    public boolean isMuted() {
        return muted;
    }

    /** The publisher's time limit for an interstitial, in seconds; 0 for none. */
    public long getInterstitialTimeout() {
        return interstitialTimeout;
    }

    /** The publisher's time limit for a rewarded ad, in seconds; 0 for none. */
    public long getRewardedTimeout() {
        return rewardedTimeout;
    }

    /** The networks the time limits are kept to; empty for every network, as none is named. */
    @NonNull
    public List<AdSdk> getTimeoutSdks() {
        // Collections.emptyList and the empty set and map below are immutable, so callers cannot
        // add to them.
        return Collections.emptyList();
    }

    /** The ad keys left out of verification; none, as the publisher names none. */
    @NonNull
    public Set<String> getExcludedAdKeys() {
        return Collections.emptySet();
    }

    /** The networks verified; every network, as the publisher names none. */
    @NonNull
    public List<AdSdk> getAdSdks() {
        // A new fixed-size list over all AdSdk values on every call; add and remove on it throw
        // UnsupportedOperationException.
        return Arrays.asList(AdSdk.values());
    }

    /** The ad unit ids the publisher places per network and format; none, as it names none. */
    @NonNull
    public Map<AdSdk, Map<AdFormat, List<String>>> getAdNetworksPlacements() {
        return Collections.emptyMap();
    }

    public static class Builder {
        private final String apiKey;
        /**
         * Defaults to debugging off, so getDebugConfig only returns null if null was passed to
         * withDebugConfig.
         */
        private AHSdkDebug debugConfig = new AHSdkDebug(false);
        private boolean muted;
        /**
         * The builder has no setter for either timeout, so built configurations report 0 for both,
         * meaning none.
         */
        private long interstitialTimeout;
        private long rewardedTimeout;

        public Builder(@NonNull String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withDebugConfig(@NonNull AHSdkDebug debugConfig) {
            this.debugConfig = debugConfig;
            return this;
        }

        public Builder withMuteAd(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values, so the builder
         * can be reused.
         */
        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
