// Stand-in for the Chartboost SDK (not served here): the engine only reads its version.
package com.chartboost.sdk;

public class Chartboost {
    /**
     * Always "0.0.0" here, while the real SDK returns its own version.
     */
    public static String getSDKVersion() {
        return "0.0.0";
    }
}
