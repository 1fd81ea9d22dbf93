/*
 * Starts and stops one shared Wi-Fi test run by LogWSender, after checking that the loaded config
 * allows it. The listener and engine are static. setListener must have been called, and a non-null
 * context given, before startWifiTest will create an engine. interval and scale are optional, and
 * null leaves the engine's own defaults in place. Starting again stops the previous engine first,
 * and every error is caught and logged.
 */
package com.bradania.android.sdk.config;

import android.content.Context;
import android.util.Log;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.WifiSpeedTestListener;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.speedtest.worker.LogWSender;

/**
 * The WifiSpeedTestController is a class to create and control the Wifi Speedtest
 * process. It allows to setup the Speedtest process before launching it.
 */

public class WifiSpeedTestController {
    /**
     * Package-visible, so classes in this package can read or set it directly without going
     * through setListener.
     */
    static WifiSpeedTestListener listener;
    private static LogWSender wifiTest;

    /**
     * LAUNCH TEST ENGINE
     *
     * @param context     - context of an activity
     */
    public static void startWifiTest(final Context context, Integer interval, Double scale) {
        try {
            boolean wifiTestAllowed = ConfigLoader.loadConfig(context).isWifiTestAllowed();
            if (!wifiTestAllowed) {
                EDebug.l("WifiSpeedTest - permission denied");
                Log.d("BRADANIA_SDK_LOG", "05 - permission denied!");
                return;
            }
            DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.WIFI_UI_SPEED_TEST_START);

            // The start snapshot is sent before this check, so a missing listener or context still
            // records a start event.
            if ((listener == null) || (context == null)) {
                Log.e("BRADANIA_SDK_LOG", "Can't start WifiSpeedtest without WifiSpeedTestListener. Please, override WifiSpeedTestListener before.");
            } else {
                // The previous engine is stopped before its reference is overwritten.
                if (wifiTest != null) {
                    stopWifiTest();
                }
                wifiTest = new LogWSender();
                if (interval != null) {
                    wifiTest.setInterval(interval);
                }
                if (scale != null) {
                    wifiTest.setScale(scale);
                }
                wifiTest.setListener(listener);
                wifiTest.start(context);
            }
        } catch (Throwable e) {
            EDebug.l(e);
        }
    }

    /**
     * STOP TEST
     */
    public static void stopWifiTest() {
        // Does nothing if no test was ever started; the stopped engine stays referenced.
        if (wifiTest != null) {
            wifiTest.stop();
        }
    }

    /**
     * SET TEST LISTENER
     */
    public static void setListener(WifiSpeedTestListener listener) {
        WifiSpeedTestController.listener = listener;
        if (wifiTest  != null) {
            wifiTest.setListener(listener);
        }
    }
}
