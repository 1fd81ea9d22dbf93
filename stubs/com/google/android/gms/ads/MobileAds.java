// Stand-in for Google Mobile Ads' MobileAds (not served here): the engine only mutes it.
package com.google.android.gms.ads;

public class MobileAds {
    private static boolean appMuted;

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
