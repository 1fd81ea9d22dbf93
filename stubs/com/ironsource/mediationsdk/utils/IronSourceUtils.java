// Stand-in for the ironSource SDK's utilities (not served here): the engine only reads its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    /**
     * A fixed value here; the real method returns the SDK's version.
     */
    public static String getSDKVersion() {
        return "0.0.0";
    }
}
