/*
 * Static entry points that hand each call straight to SpeedTestController, which holds the test
 * state. Call setListener before a start call so the listener sees that test's events. The
 * host-and-port variant first turns its arguments into download and upload URLs.
 */
package com.bradania.android.sdk.engine;

import android.content.Context;

import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.config.SpeedTestController;

/**
 * Starts and controls the speed test for the public API; the test itself runs in the controller's
 * engine.
 */
public final class SpeedTestRunner {

    private SpeedTestRunner() {
    }

    public static void startTest(Context context, Server server, SpeedTestOptions options) {
        SpeedTestController.startTest(context, server, options);
    }

    /**
     * Tests against host, which may be a bare host or a URL, on the given port; the download and
     * upload endpoints are "/download" and "/upload" there.
     */
    public static void startTest(Context context, String host, String port, SpeedTestOptions options) {
        String base = host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
        // A null or empty port adds nothing, so the scheme's default port is used.
        if (port != null && !port.isEmpty()) {
            base = base + ":" + port;
        }
        SpeedTestController.startCustomTest(context, base + "/download", base + "/upload", options);
    }

    public static void getBestServer(Context context, SpeedTestListener.GetBestServer callback) {
        SpeedTestController.findBestServer(context, callback);
    }

    public static void setListener(SpeedTestListener listener) {
        SpeedTestController.setListener(listener);
    }

    public static void interruptTest() {
        SpeedTestController.stopTest();
    }
}
