/*
 * Gates and runs one shared speed test. startCustomTest builds a Server from two URLs and passes
 * it to startTest. startTest checks the loaded config and, under the default config only, the
 * location permissions, then creates a LogSSender. The engine and listener are static and shared
 * by every caller, so setListener must be called before startTest or no engine is created.
 * Starting again stops the previous engine before replacing it. findBestServer applies the same
 * config check and then hands the work to LogSSender.
 */
package com.bradania.android.sdk.config;

import android.content.Context;
import android.util.Log;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.BradaniaSDK;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.speedtest.worker.LogSSender;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The SpeedTestController is a class for creating and controlling the Speedtest
 * process. It allows to setup the Speedtest process before launching it.
 */
public final class SpeedTestController {

    /**
     * Holds the most recently started engine. It is replaced on each start and stays referenced
     * after stopTest, so setListener still reaches it.
     */
    private static LogSSender engine;
    private static SpeedTestListener listener;

    /**
     * RUN CUSTOM TEST
     *
     * @param context     - context of an activity
     */
    public static void startCustomTest(Context context, String serverURL, String uploadUrl, SpeedTestOptions options) {
        // Id is set to 0 and Domain to the host of serverURL. If that URL is malformed the error
        // is only logged, Domain stays unset, and the test still starts with the raw URLs.
        Server server = new Server();
        server.Id = 0;
        try {
            URL url = new URL(serverURL);
            server.Domain = url.getHost();
        } catch (MalformedURLException e) {
            EDebug.l(e);
        }
        server.CustomDownloadURL = serverURL;
        server.CustomUploadURL = uploadUrl;
        startTest(context, server, options);
    }

    /**
     * LAUNCH THE SPEED TEST ENGINE
     *
     * @param context     - context of an activity
     * @param server      - server to test
     */
    public static void startTest(Context context, Server server, SpeedTestOptions options) {
        try {
            // Any exception from config loading, permission checks or the engine is caught below
            // and logged. Callers never get an exception and learn of failures only through the
            // listener or the log.
            boolean speedTestAllowed = ConfigLoader.loadConfig(context).isSpeedTestAllowed();
            if (!speedTestAllowed) {
                EDebug.l("SpeedTest - permission denied!");
                Log.d("BRADANIA_SDK_LOG", "04 - permission denied!");
                return;
            }
            // The location permission check applies only while the default config is in use; a
            // loaded custom config skips it.
            if (ConfigLoader.isDefaultConfig() && !BradaniaSDK.hasRequiredPermissions(context)) {
                EDebug.l("SpeedTest - need full location permission!");
                Log.d("BRADANIA_SDK_LOG", "04 - need full location permissions!");
                return;
            }
            DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.INTERNET_UI_SPEED_TEST_START);
            // The start snapshot has already been sent at this point, so a missing listener still
            // records a start event but creates no engine.
            if (listener == null) {
                Log.e("BRADANIA_SDK_LOG", "Can't start Speedtest without SpeedTestListener. Please, override SpeedTestListener before.");
            } else {
                // The running engine is stopped before its reference is overwritten, so it is not
                // left running untracked.
                if (engine != null) {
                    stopTest();
                }

                engine = new LogSSender(server);
                engine.setOptions(options);
                engine.setListener(listener);
                engine.start(context);
            }
        } catch (Throwable e) {
            EDebug.l(e);
        }
    }

    public static void findBestServer(Context context, SpeedTestListener.GetBestServer listener) {
        // Only the speed test allowance is checked here; the location permission check of
        // startTest is not applied before delegating.
        boolean speedTestAllowed = ConfigLoader.loadConfig(context).isSpeedTestAllowed();
        if (!speedTestAllowed) {
            EDebug.l("SpeedTest - permission denied");
            Log.d("BRADANIA_SDK_LOG", "04 - permission denied!");
            return;
        }
        LogSSender.findBestServer(context, listener);
    }

    public static void stopTest() {
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * Updates both the stored listener used by future starts and the current engine, so it works
     * before or during a test.
     */
    public static void setListener(SpeedTestListener listener) {
        SpeedTestController.listener = listener;
        if (engine != null) {
            engine.setListener(listener);
        }
    }

}
