// Stand-in for Google Mobile Ads' MobileAds (not served here): the engine only mutes it and reads
// its version; the ad-quality facade also sets its request configuration, volume and starts it
// (no ad network runs: nothing is loaded).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean appMuted;
    private static float appVolume = 1.0f;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static VersionInfo getVersion() {
        // Always 0.0.0 here, while the real SDK reports its own version.
        return new VersionInfo(0, 0, 0);
    }
}
