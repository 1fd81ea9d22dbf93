// Stand-in for the Yandex Mobile Ads SDK (not served here): the engine only reads its version.
package com.yandex.mobile.ads.common;

public class MobileAds {
    public static String getLibraryVersion() {
        // A fixed value here; the Yandex SDK returns its own version.
        return "0.0.0";
    }
}
