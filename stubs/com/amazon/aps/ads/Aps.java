// Stand-in for Amazon Publisher Services' Aps (not served here): the engine only reads its version.
package com.amazon.aps.ads;

public class Aps {
    /**
     * Fixed here, unlike the real SDK's own version.
     */
    public static String getSdkVersion() {
        return "aps-android-0.0.0";
    }
}
