/*
 * Static entry points for the Wi-Fi speed test that pass every call unchanged to
 * WifiSpeedTestController, which holds the running test and its listener. Set the listener before
 * starting; interruptTest stops the test that is running.
 */
package com.bradania.android.sdk.engine;

import android.content.Context;

import com.bradania.android.sdk.Public.WifiSpeedTestListener;
import com.bradania.android.sdk.config.WifiSpeedTestController;

/**
 * Starts and controls the Wi-Fi speed test for the public API: measurements is the number of
 * samples, durationSeconds the time they are spread over; null keeps the engine's default.
 */
public final class WifiSpeedTestRunner {

    private WifiSpeedTestRunner() {
    }

    public static void startTest(Context context, Integer measurements, Double durationSeconds) {
        WifiSpeedTestController.startWifiTest(context, measurements, durationSeconds);
    }

    public static void setListener(WifiSpeedTestListener listener) {
        WifiSpeedTestController.setListener(listener);
    }

    public static void interruptTest() {
        WifiSpeedTestController.stopWifiTest();
    }
}
