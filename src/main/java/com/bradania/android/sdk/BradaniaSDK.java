package com.bradania.android.sdk;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.bradania.android.sdk.Public.INetworkTypeCallback;
import com.bradania.android.sdk.Public.IReportConnectionIssue;
import com.bradania.android.sdk.Public.IVoIPTestListener;
import com.bradania.android.sdk.Public.Model.SDKState;
import com.bradania.android.sdk.Public.PayloadType;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.WifiSpeedTestListener;
import com.bradania.android.sdk.Public.YouTubeTestListener;
import com.bradania.android.sdk.job.GdprConsent;
import com.bradania.android.sdk.config.model.Command;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.config.model.LaunchJob;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.engine.SpeedTestRunner;
import com.bradania.android.sdk.engine.WifiSpeedTestRunner;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.playback.ProbeRequest;

import java.util.HashMap;
import java.util.Random;

/**
 * Entry point of the SDK for network speed tests.
 */
public final class BradaniaSDK {

    private final static String notSupportedInFreeVersionMessage = "Not supported in free version. Use startTest(context) method or purchase license key";

    public final static class Probe {

        /**
         * Starts foreground mode of passive testing.
         *
         * @param context the application context
         */
        public static void startForegroundMode(Context context) {
            // A null context is ignored without an error. Only the application context is passed
            // on, so an Activity is not held by the long-lived probe machinery.
            if (context == null) return;

            context = context.getApplicationContext();
            ProbeManager.startMonitoring(context);
        }

        /**
         * Stops foreground mode.
         */
        public static void stopForegroundMode() {
            ProbeManager.stopProbes();
        }

        /**
         * Starts a one-time passive worker.
         *
         * @param context the application context
         */
        public static void startPassiveWorkerOnce(Context context) {
            if (context == null) return;

            context = context.getApplicationContext();

            ProbeManager.startPassiveWorkerOnce(context);
        }

        /**
         * Starts a one-time backup worker.
         *
         * @param context the application context
         */
        public static void startBackupWorkerOnce(Context context) {
            if (context == null) return;

            context = context.getApplicationContext();

            ProbeManager.startBackupWorkerOnce(context);
        }

        /**
         * Starts a one-time worker to fetch the configuration
         * and apply it to the SDK.
         *
         * @param context the application context
         */
        public static void startConfigWorkerOnce(Context context) {
            if (context == null) return;

            context = context.getApplicationContext();

            ProbeManager.startConfigWorkerOnce(context);
        }
    }

    public final static class SpeedTest {

        /**
         * Starts a speed test with the default options.
         *
         * @param context the application context
         */
        public static void startTest(Context context) {
            // The free path always passes a null server and a new default SpeedTestOptions. Unlike
            // the Wi-Fi and probe entry points, a null context here throws instead of returning.
            SpeedTestRunner.startTest(context.getApplicationContext(), null,
                    new SpeedTestOptions());
        }

        /**
         * Starts a speed test using the specified speed test options.
         * <p>
         * the library license key is required
         * </p>
         *
         * @param context the application context
         * @param options options for the speed test
         * @throws RuntimeException if called without a library license key
         */
        public static void startTest(Context context, SpeedTestOptions options) {
            // Every call made without a license key is rejected before any test starts, in every
            // overload except the plain startTest(context).
            if (ConfigLoader.isDefaultConfig())
                throw new RuntimeException(notSupportedInFreeVersionMessage);

            // This delegates to the overload with a server, which repeats the license check.
            // Passing a null server leaves the choice of server to SpeedTestRunner.
            startTest(context, null, options);
        }

        /**
         * Starts a speed test on the given server.
         * <p>
         * the library license key is required
         * </p>
         *
         * @param context the application context
         * @param server  the server to test against
         * @throws RuntimeException if called without a library license key
         */
        public static void startTest(Context context, Server server) {
            if (ConfigLoader.isDefaultConfig())
                throw new RuntimeException(notSupportedInFreeVersionMessage);

            SpeedTestRunner.startTest(context.getApplicationContext(), server, null);
        }

        /**
         * Starts a speed test on the given server with the given options.
         * <p>
         * the library license key is required
         * </p>
         *
         * @param context the application context
         * @param server  the server to test against
         * @param options options for the speed test
         * @throws RuntimeException if called without a library license key
         */
        public static void startTest(Context context, Server server, SpeedTestOptions options) {
            if (ConfigLoader.isDefaultConfig())
                throw new RuntimeException(notSupportedInFreeVersionMessage);

            SpeedTestRunner.startTest(context.getApplicationContext(), server, options);
        }

        /**
         * Starts a speed test using the provided host and port.
         * <p>
         * the library license key is required
         * </p>
         *
         * @param context the application context
         * @param host    the host string identifier or server URL
         * @param port    server port
         * @throws RuntimeException if called without a library license key
         */
        public static void startTest(Context context, String host, String port) {
            if (ConfigLoader.isDefaultConfig())
                throw new RuntimeException(notSupportedInFreeVersionMessage);

            SpeedTestRunner.startTest(context.getApplicationContext(), host, port,
                    null);
        }

        /**
         * Starts a speed test using the provided host and port.
         * <p>
         * the library license key is required
         * </p>
         *
         * @param context the application context
         * @param host    the host string identifier or server URL
         * @param port    server port
         * @param options options for the speed test
         * @throws RuntimeException if called without a library license key
         */
        public static void startTest(Context context, String host, String port, SpeedTestOptions options) {
            if (ConfigLoader.isDefaultConfig())
                throw new RuntimeException(notSupportedInFreeVersionMessage);

            SpeedTestRunner.startTest(context.getApplicationContext(), host, port,
                    options);
        }

        /**
         * Looks for the best test server and reports it to the given callback.
         *
         * @param context  the application context
         * @param callback callback that receives the {@link Server}
         */
        public static void getBestServer(Context context, SpeedTestListener.GetBestServer callback) {
            // With a null callback nothing happens and no server search starts.
            if (callback != null)
                SpeedTestRunner.getBestServer(context, callback);
        }

        /**
         * Sets a listener for receiving speed test events from the SDK.
         *
         * @param listener implementation of SpeedTestListener interface.
         * @see SpeedTestListener
         */
        public static void setOnSpeedTestListener(SpeedTestListener listener) {
            SpeedTestRunner.setListener(listener);
        }

        /**
         * Interrupts the currently running speed test.
         */
        public static void interruptTest() {
            SpeedTestRunner.interruptTest();
        }
    }

    public final static class WifiSpeedTest {

        /**
         * Starts a Wi-Fi speed test.
         *
         * @param context the application context
         */
        public static void startTest(Context context) {
            if (context == null) return;

            // Null for both the measurement count and the duration leaves both to
            // WifiSpeedTestRunner.
            WifiSpeedTestRunner.startTest(context.getApplicationContext(), null, null);
        }

        /**
         * Starts a Wi-Fi speed test.
         *
         * @param context      the application context
         * @param measurements the maximum number of speed measurements
         */
        public static void startTest(Context context, int measurements) {
            if (context == null) return;

            WifiSpeedTestRunner.startTest(context.getApplicationContext(), measurements, null);
        }

        /**
         * Starts a Wi-Fi speed test with 60 measurements.
         *
         * @param context         the application context
         * @param durationSeconds the testing time in seconds
         */
        public static void startTest(Context context, double durationSeconds) {
            if (context == null) return;

            // This overload fixes the measurement count at 60 and bounds the test by the given
            // duration.
            WifiSpeedTestRunner.startTest(context.getApplicationContext(), 60, durationSeconds);
        }

        /**
         * Starts a Wi-Fi speed test.
         *
         * @param context         the application context
         * @param measurements    the maximum number of speed measurements
         * @param durationSeconds the testing time in seconds
         */
        public static void startTest(Context context, int measurements, double durationSeconds) {
            if (context == null) return;

            WifiSpeedTestRunner.startTest(context.getApplicationContext(), measurements, durationSeconds);
        }

        /**
         * Interrupts the currently running Wi-Fi speed test.
         */
        public static void interruptTest() {
            WifiSpeedTestRunner.interruptTest();
        }

        /**
         * Sets a listener for receiving Wi-Fi speed test events from the SDK.
         *
         * @param listener implementation of WifiSpeedTestListener interface.
         * @see WifiSpeedTestListener
         */
        public static void setOnWifiSpeedTestListener(WifiSpeedTestListener listener) {
            WifiSpeedTestRunner.setListener(listener);
        }
    }

    public final static class VoIPTest {

        /**
         * Starts a VoIP test on the default server with default settings.
         *
         * @param context  the application context
         * @param listener receives the VoIP results
         */
        public static void startTest(Context context, IVoIPTestListener listener) {
            // The default test uses the fixed host, port, packet settings and G723_2 payload given
            // here. Only the listener comes from the caller.
            ProbeManager.startVoIPTest(context, "203.0.113.10", 2000L, 3, 10000L, PayloadType.G723_2, listener);
        }

        /**
         * Starts a VoIP test on the default server.
         *
         * @param context     the application context
         * @param port        the port to the host
         * @param packetSize  packets size
         * @param packetCount packets count
         * @param listener    receives the VoIP results
         */
        public static void startTest(Context context, long port, int packetSize, long packetCount, IVoIPTestListener listener) {
            // Only the host and payload type are fixed. Port, packet size and packet count come
            // from the caller.
            ProbeManager.startVoIPTest(context, "203.0.113.10", port, packetSize, packetCount, PayloadType.G723_2, listener);
        }

        /**
         * Starts a VoIP test.
         *
         * @param context     the application context
         * @param host        the host to test against
         * @param port        the port to the host
         * @param packetSize  packets size
         * @param packetCount packets count
         * @param payloadType the payload size type
         * @param listener    receives the VoIP results
         */
        public static void startTest(Context context, String host, long port, int packetSize, long packetCount, PayloadType payloadType, IVoIPTestListener listener) {
            ProbeManager.startVoIPTest(context, host, port, packetSize, packetCount, payloadType, listener);
        }
    }

    public static void startYoutubeTest(Context context, YouTubeTestListener listener) {
        ProbeManager.startYoutubeTest(context, listener);
    }

    /**
     * Detects the current network type and reports it to the callback.
     */
    public static final void getCurrentNetwork(Context context, INetworkTypeCallback callback) {
        // If either argument is null, the call is dropped and the callback is never invoked.
        if (context == null || callback == null) return;

        ProbeManager.detectNetworkType(context, callback);
    }

    /**
     * Initializes the SDK with the desired context.
     *
     * @param context - application context
     */
    public static final void init(Context context) {
        // A null context makes init a silent no-op, and no launch commands run.
        if (context == null) return;

        // Only the application context is kept, so an Activity passed to init is not retained by
        // the SDK or by the background thread.
        context = context.getApplicationContext();
        ProbeManager.initialize(context);

        // Run launch commands from the config for the last known location
        Location location = LocationUtils.getLastLocation(context);
        if (location != null) {
            // The lambda needs an effectively final copy, because the context parameter was
            // reassigned above.
            Context finalContext = context;
            // Fetching the config runs on a new background thread, so init returns without waiting
            // for it. The commands also run on that thread, and each call to init starts another
            // one.
            new Thread(() -> {
                Config config = ConfigManager.getConfig(finalContext, location);

                if (config != null) {
                    LaunchJob launchJob = config.findLaunchJob(finalContext);

                    // A job with an empty command list is skipped. This also keeps Random.nextInt
                    // below from being called with a bound of zero.
                    if (launchJob != null && !launchJob.commands.isEmpty()) {
                        // Only a launch mode of "all", in any letter case, runs every command in
                        // list order. Any other value, including null, runs a single command
                        // picked at random.
                        if (launchJob.launchMode != null && launchJob.launchMode.equalsIgnoreCase("all")) {
                            for (Command command : launchJob.commands) {
                                executeCommand(finalContext, command);
                            }
                        } else {
                            // nextInt(size) returns an index from 0 to size - 1, so every command
                            // has the same chance of being picked.
                            Command randomCommand = launchJob.commands.get(new Random().nextInt(launchJob.commands.size()));
                            executeCommand(finalContext, randomCommand);
                        }
                    }
                }
            }).start();
        }
    }

    public static void reportConnectionIssue(Context context, int errorCode, String errorTitle, String errorMessage, IReportConnectionIssue callback) {
        // This is the same as the overload below with null attributes.
        ProbeManager.reportConnectionIssue(context, errorCode, errorTitle, errorMessage, null, callback);
    }

    public static void reportConnectionIssue(Context context, int errorCode, String errorTitle, String errorMessage, HashMap<String, Object> attributes, IReportConnectionIssue callback) {
        ProbeManager.reportConnectionIssue(context, errorCode, errorTitle, errorMessage, attributes, callback);
    }

    /**
     * Initializes the SDK with the library license key.
     *
     * @param context    - application context
     * @param licenseKey - SDK license key
     */
    public static void init(Context context, String licenseKey) {
        // The key is stored before initialization, so ConfigLoader and the launch-job lookup can
        // see it during init. A null context is not guarded here, unlike in init(context).
        SettingsStore.getInstance(context).setLicenseKey(licenseKey);
        init(context);
    }

    /**
     * To ask user for application permissions.
     *
     * @param activity the application Activity
     */
    public static void askPermissions(Activity activity) {
        if (activity == null) return;

        // On API 29 and above, background location is its own permission. It is requested only
        // after both foreground location permissions are granted, so a first call asks for coarse
        // and fine location and a later call asks for background location. Each call makes at most
        // one request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // 9876 is the request code the platform passes back to the activity's
                // onRequestPermissionsResult, so the host app can match the result to this
                // request.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        9876);
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        9876);
            }

        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    9876);
        }

    }

    /**
     * Returns true if the app already has the location permissions.
     *
     * @param context the application context
     * @return whether 'ACCESS_COARSE_LOCATION' and 'ACCESS_FINE_LOCATION' are granted
     */
    public static Boolean hasRequiredPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Sends a launch command from the config as a probe request
    private static void executeCommand(Context context, Command command) {
        String cmdRaw = command.getCommand();

        // The command text must be non-empty, since its last character is read. A trailing '|' is
        // added only when missing, so the payload always ends with exactly the separator the
        // command brought or one added here; "a=1" becomes "a=1|", while "a=1|" is left as is.
        if (cmdRaw.charAt(cmdRaw.length() - 1) != '|') {
            cmdRaw = cmdRaw + "|";
        }

        // Each launch command becomes a one-shot probe request: no delay, a timeout of 60, and not
        // persistent.
        ProbeRequest cmd = new ProbeRequest();
        cmd.version = "SProbeSDK-4.2.245";
        // The timestamp is the current wall-clock time in milliseconds, sent as a decimal string.
        cmd.timestamp = System.currentTimeMillis() + "";
        // The payload is built as "PROBE|id=<commandId>|type=LaunchTest<CMD>" followed by the raw
        // command. For id 7 and command "a=1|" this gives "PROBE|id=7|type=LaunchTest<CMD>a=1|".
        cmd.commandLine = "PROBE|id=" + command.getCommandId() + "|type=LaunchTest<CMD>" + cmdRaw;
        cmd.outputTargets = "logc";
        cmd.delay = 0;
        cmd.timeoutMs = 60 * 1000L;
        cmd.persistent = false;

        ProbeCommandsManager.runCommand(context, cmd);
    }

    public static boolean isBackgroundNetworkTesting(Context context) {
        return SettingsStore.getInstance(context.getApplicationContext()).isBackgroundNetworkTesting();
    }

    public static String getUniqueId(Context context) {
        return SettingsStore.getInstance(context.getApplicationContext()).getUniqueId();
    }

    public static String getCustomerID(Context context) {
        // This returns null for a null context instead of throwing. getMSISDN, isShareLocation and
        // similar getters have no such guard.
        if (context == null) return null;

        String result = SettingsStore.getInstance(context.getApplicationContext()).getCustomerId();

        return result;
    }

    public static String getCustomerTag(Context context) {
        if (context == null) return null;

        String result = SettingsStore.getInstance(context.getApplicationContext()).getCustomerTag();

        return result;
    }

    public static final SDKState getSDKState(Context context) {
        // This returns null for a null context, so callers must handle a null state.
        if (context == null) return null;

        SDKState result = ProbeManager.getState(context);

        return result;
    }

    public static final String getMSISDN(Context context) {
        String result = SettingsStore.getInstance(context.getApplicationContext()).getMsisdn();

        return result;
    }

    public static final String getUserId(Context context) {
        String result = SettingsStore.getInstance(context.getApplicationContext()).getUserId();

        return result;
    }

    public static final void isGDPR(Context context, boolean isAccepted) {
        GdprConsent.saveConsent(context, isAccepted);
    }

    public static boolean isShareLocation(Context context) {
        return SettingsStore.getInstance(context.getApplicationContext()).isShareLocation();
    }

    public static void setBackgroundNetworkTesting(Context context, boolean networkTesting) {
        // Setters with this guard silently ignore a null context. Setters without it, such as
        // setClientName, setMSISDN and setUserId, throw on a null context instead.
        if (context == null) return;

        SettingsStore.getInstance(context.getApplicationContext()).setBackgroundNetworkTesting(networkTesting);
    }

    public static void setClientName(Context context, String clientName) {
        SettingsStore.getInstance(context.getApplicationContext()).setClientName(clientName);
    }

    public static void setCustomerID(Context context, String customerId) {
        if (context == null) return;

        SettingsStore.getInstance(context.getApplicationContext()).setCustomerId(customerId);
    }

    public static void setCustomerTag(Context context, String customerTag) {
        if (context == null) return;

        SettingsStore.getInstance(context.getApplicationContext()).setCustomerTag(customerTag);
    }

    public static final void setMSISDN(Context context, String customerNumber) {
        SettingsStore.getInstance(context.getApplicationContext()).setMsisdn(customerNumber);
    }

    public static void setPassiveMeasurementsEnabled(Context context, boolean isEnabled) {
        // Without a license key this setting is silently ignored; there is no exception.
        if (!ConfigLoader.isDefaultConfig())
            SettingsStore.getInstance(context.getApplicationContext()).setPassiveMeasurementsEnabled(isEnabled);
    }

    public static void setSendResultsToServerEnabled(Context context, boolean isEnabled) {
        // Without a license key this setting is silently ignored; there is no exception.
        if (!ConfigLoader.isDefaultConfig())
            SettingsStore.getInstance(context.getApplicationContext()).setSendResultsToServerEnabled(isEnabled);
    }

    public static void setShareLocation(Context context, boolean shareLocation) {
        if (context == null) return;

        SettingsStore.getInstance(context.getApplicationContext()).setShareLocation(shareLocation);
    }

    public static final void setUserId(Context context, String userId) {
        SettingsStore.getInstance(context.getApplicationContext()).setUserId(userId);
    }
}
