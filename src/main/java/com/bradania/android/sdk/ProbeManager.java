/*
 * Acts as the static entry point of the SDK. It schedules WorkManager jobs (config every 15
 * minutes on any connection, passive every 15 minutes with no constraints, backup every 30 minutes
 * on unmetered networks), starts a UPnP traffic counter, and runs on-demand VoIP, page-load and
 * network-type checks on their own threads. The periodic config and passive jobs, the one-time
 * passive job and the VoIP and page-load tests first check a permission flag from
 * ConfigLoader.loadConfig. State is shared through the static test-thread fields and
 * LogSSender.upnpCounter. Periodic jobs use KEEP so repeated calls keep the running schedule,
 * while one-time jobs replace any pending request.
 */
package com.bradania.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.INetworkTypeCallback;
import com.bradania.android.sdk.Public.IReportConnectionIssue;
import com.bradania.android.sdk.Public.IVoIPTestListener;
import com.bradania.android.sdk.Public.Model.SCellInfo;
import com.bradania.android.sdk.Public.Model.SDKState;
import com.bradania.android.sdk.Public.Model.YouTubeTestResult;
import com.bradania.android.sdk.Public.PayloadType;
import com.bradania.android.sdk.Public.VoIPCallTaskResult;
import com.bradania.android.sdk.Public.YouTubeTestListener;
import com.bradania.android.sdk.VoIP.VoIPCallTask;
import com.bradania.android.sdk.Workers.AlarmReceiver;
import com.bradania.android.sdk.Workers.BackupWorker;
import com.bradania.android.sdk.Workers.ConfigWorker;
import com.bradania.android.sdk.Workers.PassiveWorker;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.speedtest.worker.LogSSender;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.ConfigTaskRunner;
import com.bradania.android.sdk.job.ConnectionIssueLogger;
import com.bradania.android.sdk.job.ProbeDispatcher;
import com.bradania.android.sdk.job.UpnpTrafficCounter;
import com.bradania.android.sdk.playback.NetworkIdentity;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.playback.ProbeRequest;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so callers use the class directly, and all state lives in static fields
 * shared across calls.
 */
public final class ProbeManager {

    /**
     * initUpnp registers this receiver for connectivity broadcasts. On each broadcast it re-runs
     * initConnectivity only when Wi-Fi is connected; any other state is just logged. Because
     * initUpnp guards creation, a Wi-Fi event while a counter is still running only logs and does
     * not start a second one.
     */
    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.isWifiConnected(context)) {
                EDebug.l("!!! connectivityBroadcastReceiver::onReceive: Wifi connected");
                ProbeManager.initConnectivity(context);
            } else {
                EDebug.l("!!! connectivityBroadcastReceiver::onReceive: No Wifi connection");
            }
        }
    };

//      Sets up logging, the background workers, UPnP and the alarm on a new thread.
    public static final void initialize(final Context context) {
        // The work runs on a new thread, so initialize returns at once. Inside, the order is
        // config, passive and backup scheduling, then UPnP, then the alarm, then the INIT_SDK
        // snapshot.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A failure in log setup or the user id lookup is swallowed here, so the worker
                // scheduling below still runs.
                try {
                    EDebug.initWritableLogs(context);
                    EDebug.setSDKUserID(SettingsStore.getSettings(context).getUserId());
                } catch (Exception e) {
                }
                ProbeManager.scheduleConfigWorker(context);
                ProbeManager.schedulePassiveWorker(context);
                ProbeManager.scheduleBackupWorker(context);
                ProbeManager.initConnectivity(context);
                AlarmReceiver.scheduleAlarm(context);
                DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.INIT_SDK);
            }
        });
        initThread.start();
    }

    /**
     * Stops the probe dispatcher service.
     */
    public static void stopProbes() {
        ProbeDispatcher.getInstance().stop();
    }

    /**
     * Reports a connection issue.
     *
     * @param context          The application context.
     * @param errorCode        The type of connection issue.
     * @param sessionId        The session ID of the issue.
     * @param sessionType      The session type of the issue.
     * @param params           A map of key-value pairs with optional parameters describing the connection issue.
     * @param reportListener   A listener for receiving the result of the connection issue report.
     */
    public static void reportConnectionIssue(Context context, int errorCode, String sessionId,
                                             String sessionType, HashMap<String, Object> params,
                                             IReportConnectionIssue reportListener) {
        // The start snapshot is sent before the logger is built, so it is recorded even if the
        // report call throws.
        DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.REPORT_CONN_ISSUE_START);
        ConnectionIssueLogger reporter = new ConnectionIssueLogger(context);
        reporter.report(errorCode, sessionId, sessionType, params, reportListener);
    }


    /**
     * Starts a VoIP test on a background thread. Only one VoIP test runs at a time.
     *
     * @param context        The application context.
     * @param host           The IP address of the VoIP server to connect to.
     * @param callDuration   The duration of the VoIP call.
     * @param callAttempts   The number of VoIP call attempts.
     * @param sipTimeoutMs   The timeout used both for SIP and for RTP.
     * @param voipType       The type of VoIP payload to send.
     * @param resultListener The listener to handle the results of the VoIP test.
     */
    public static void startVoIPTest(final Context context, final String host, final long callDuration,
                                      final int callAttempts, final long sipTimeoutMs, final PayloadType voipType,
                                      final IVoIPTestListener resultListener) {
        // A null context returns without notifying the listener.
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The permission check uses the application context. A denial is only logged, and the
        // listener is not called.
        if (!ConfigLoader.loadConfig(appContext).hasVoipPermission()) {
            EDebug.l("BaseProbe::startVoIPTest: VoIPTest - permission denied");
            Log.d("NETPROBE_SDK_LOG", "08 - permission denied!");
            return;
        }
        // A new thread is created only when none exists yet or the previous one has terminated.
        // Otherwise the listener gets onFatalError, so at most one VoIP test thread is alive per
        // process through this path.
        if (voipThread == null || voipThread.getState() == Thread.State.TERMINATED) {
            voipThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A one-element array lets the anonymous listener hand its result back to this
                    // run method, since captured locals must be final.
                    final VoIPCallTaskResult[] result = new VoIPCallTaskResult[]{null};
                    try {
                        String command = "VOIP|serverIP=" + host + "|callAttemptCount=" + callAttempts + "|callDuration=" + callDuration + "|payloadTypeValue=" + voipType.getValue() + "|sipTimeout=" + sipTimeoutMs + "|rtpTimeout=" + sipTimeoutMs;
                        ProbeRequest request = new ProbeRequest();
                        request.version = "SProbeSDK-4.2.245";
                        request.timestamp = "" + System.currentTimeMillis();
                        // The VOIP fields are wrapped behind a PROBE header with a fixed id,
                        // separated by the <CMD> marker.
                        request.commandLine = "PROBE|id=" + "VOIP-UI-TEST" + "<CMD>" + command;
                        request.outputTargets = "logc";
                        request.retryCount = 0;
                        // The overall request timeout is 60 * 1000 = 60000 ms and there are no
                        // retries.
                        request.timeoutMs = 60 * 1000L;
                        // result[0] is read as soon as runCommand returns. A result therefore
                        // reaches the listener only if onComplete ran before that return;
                        // otherwise the code below reports a fatal error.
                        ProbeCommandsManager.runCommand(appContext, request, new VoIPCallTask.VoIPCallTaskListener() {
                            @Override
                            public void onProgress(int percent) {
                                EDebug.l("VoIPActivity::startVoIPTest(): progress: " + percent);
                                if (resultListener != null) {
                                    resultListener.onProgress(percent);
                                }
                            }

                            @Override
                            public void onComplete(VoIPCallTaskResult voIPCallTaskResult) {
                                result[0] = voIPCallTaskResult;
                            }
                        });
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                    // A null result means an exception was thrown, onComplete never ran, or it
                    // delivered null. All three lead to onFatalError, while progress updates may
                    // already have been sent.
                    VoIPCallTaskResult voIPTestResult = result[0];
                    if (voIPTestResult != null) {
                        if (resultListener != null) {
                            resultListener.onResult(voIPTestResult);
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onFatalError("Something went wrong. Result is empty.");
                        }
                    }
                }
            });
            voipThread.start();
        } else if (resultListener != null) {
            resultListener.onFatalError("The VoIP task has already been launched. Please, wait until finish the previous job and try again.");
        }
    }

    /**
     * Holds the most recent VoIP test thread. startVoIPTest checks its state to refuse a second
     * test while one is alive.
     */
    static Thread voipThread = null;



    /**
     * Holds the most recent page-load test thread. startYoutubeTest uses it the same way to refuse
     * overlapping runs.
     */
    private static Thread youTubeThread;

    public static void startYoutubeTest(final Context context, final YouTubeTestListener resultListener) {
        EDebug.l("BaseProbe:startYoutubeTest()");
        // A null context is reported through the listener, unlike the other early returns below,
        // which stay silent.
        if (context == null) {
            resultListener.onError("Context is null.");
            return;
        }
        // Permission is checked before the listener null check, so a denied call returns without
        // any callback.
        if (!ConfigLoader.loadConfig(context).hasYoutubePermission()) {
            EDebug.l("StartYoutubeTest - permission denied");
            Log.d("NETPROBE_SDK_LOG", "08 - permission denied!");
            return;
        }
        // From here on resultListener is known to be non-null, which is why the thread body calls
        // it without checks.
        if (resultListener == null) {
            return;
        }
        // A thread that is still alive, including one that has not started yet, blocks a new test
        // and triggers an error callback.
        if (youTubeThread != null && youTubeThread.getState() != Thread.State.TERMINATED) {
            resultListener.onError("The previous task is not completed. Closing... Please, wait and start the new test later.");
            return;
        }
        // A fixed page-load command, with url, script, getDomains and afterFrameLoadTimeout fields
        // separated by pipes, passed unchanged to NetworkIdentity.runPageLoad.
        String youtubeTestCommand100aFormat = "PAGELOADWPTCEF|url=http://video-test" +
                ".example/YoutubeVideoTestAndroid.html?v=kTJczUoc26U|" +
                "script=H4sIAAAAAAAEAIWUy07DMBBF1yDxD2bT2KpUsa+ygDRSeUhAW4FYusmktTBO5NipKui/k4cb3OCku3jmzj1jZ2ycaBEplgpM0PfV5UVBJZKQa66Qj7yfPJIsU4s64H+kWuk1eNNSxxKEsdpnkCa4YDGk9zOCrv2yRosYEiYg9ggajVCbJWXVhbEeV94m4XtojMx31znjdA/yncVq2+NuK/4RrGRNsdZu0hzYZqsGUUbSw2qyFqwJuGhrGn2+asqZ2g8AbZWTaQlarBUryc6dDu6xJlXTUBee1E02oAItJQi1Yl9AUOVynCGv7vCkxehPa51KxwWTaS9spiWtvM+SYiPsYI71Q4zbgjJO1xzMoT1BATw/S6TOsg7f7d10c2h/jmkpV2n2Vl0FF7tN4oTyHEjfUDW39cxMGVFnpE6zzezsmIjT3WT5EoazYB4Gj+Hi+e4hDFaTJZiXATcOdUcSlJbCvCFl4EDKvRYpi/FNlf8FN5eA4nAEAAA=|" +
                "getDomains=1|" +
                "afterFrameLoadTimeout=15000";

        youTubeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw result string is logged in full before any checks.
                    String result = NetworkIdentity.runPageLoad(context, youtubeTestCommand100aFormat);
                    EDebug.l("BaseProbe:youTubeTestResult: result str -> " + result);
                    // Any occurrence of "ERROR" anywhere in the result string counts as failure,
                    // and no parsing is attempted.
                    if (result.contains("ERROR")) {
                        resultListener.onError("Error during the test");
                        return;
                    }
                    // The YouTubeTestResult constructor parses the raw string. A parse exception
                    // lands in the catch below.
                    YouTubeTestResult youTubeTestResult = new YouTubeTestResult(result);

                    List<SCellInfo> cellList = new ArrayList<>();
                    // Each subscription yields one SCellInfo and is refreshed first, so the list
                    // describes the cells at the end of the test, not at its start.
                    for (PhoneState phoneState : PhoneState.forAllSubscriptions(context)) {
                        phoneState.refresh(context);
                        cellList.add(phoneState.toSCellInfo());
                    }
                    youTubeTestResult.setCellInfoList(cellList);
                    EDebug.l("BaseProbe:youTubeTestResult: " + youTubeTestResult);
                    resultListener.onResult(youTubeTestResult);
                } catch (Exception e) {
                    EDebug.l(e);
                    resultListener.onError("FATAL ERROR: " + e.getMessage());
                }
            }
        });
        youTubeThread.start();
    }

    public static void detectNetworkType(final Context context, final INetworkTypeCallback callback) {
        // The callback is invoked on this background thread, not on the caller's thread, so UI
        // callers must post the result themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String networkType = CommonUtils.getNetworkGeneration(context, SubscriptionHelper.getInstance().getTelephonyManager(context));
                callback.onComplete(networkType);
            }
        }).start();
    }

    public static void startPassiveWorkerOnce(Context context) {
        try {
            // Uses the same permission flag as the periodic passive job.
            if (!ConfigLoader.loadConfig(context).hasPassivePermission()) {
                EDebug.l("BaseProbe::initPassiveWorker: PassiveWorker - permission denied");
                Log.d("NETPROBE_SDK_LOG", "06 - permission denied!");
                return;
            }

            // IS_FORCE_KEY=true is placed in the input data for PassiveWorker to read. The
            // periodic request carries no input data.
            Data initParameters = new Data.Builder().
                    putBoolean("IS_FORCE_KEY", true)
                    .build();

            OneTimeWorkRequest pingRequest = new OneTimeWorkRequest.Builder(PassiveWorker.class)
                    .addTag("PASSIVE_WORKER_ONE_TIME")
                    .setInputData(initParameters)
                    .build();
            // The cancel plus the REPLACE policy under one unique name mean that calling this
            // twice quickly leaves only the latest request pending.
            WorkManager.getInstance(context).cancelUniqueWork("PASSIVE_WORKER_ONE_TIME");
            WorkManager.getInstance(context).enqueueUniqueWork("PASSIVE_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, pingRequest);

        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    public static void startBackupWorkerOnce(Context context) {
        // Unlike startPassiveWorkerOnce, no permission flag is checked before the backup job is
        // enqueued.
        try {

            Data initParameters = new Data.Builder().
                    putBoolean("IS_FORCE_KEY", true)
                    .build();

            OneTimeWorkRequest backupRequest = new OneTimeWorkRequest.Builder(BackupWorker.class)
                    .addTag("BackupWorker_ONE_TIME")
                    .setInputData(initParameters)
                    .build();
            // As with the passive job, only the most recent one-time backup request remains under
            // this unique name.
            WorkManager.getInstance(context).cancelUniqueWork("BackupWorker_ONE_TIME");
            WorkManager.getInstance(context).enqueueUniqueWork("BackupWorker_ONE_TIME", ExistingWorkPolicy.REPLACE, backupRequest);
            Log.d("NETPROBE_SDK_LOG", "NetProbeSDK - 07 successfully initialized");

        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    public static void startConfigWorkerOnce(Context context) {
        try {
            // No permission flag is checked here, while the periodic config job requires the
            // background-job permission.
            Data initParameters = new Data.Builder().
                    putBoolean("IS_FORCE_KEY", true)
                    .build();
            OneTimeWorkRequest pingRequest = new OneTimeWorkRequest.Builder(ConfigWorker.class)
                    .setInputData(initParameters)
                    .addTag("CONFIG_COMMAND_WORKER_ONE_TIME")
                    .build();
            // The one-time config request uses its own unique name, so it runs alongside the
            // periodic CONFIG_COMMAND_WORKER schedule and does not replace it.
            WorkManager.getInstance(context).cancelUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME");
            WorkManager.getInstance(context).enqueueUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, pingRequest);
        } catch (Exception e) {
            EDebug.l("### BASE:startJobManually() MAIN CRASH ### -> " + e.getMessage());
        }
    }

    /**
     * Starts the probe dispatcher service.
     *
     * @param context The application context.
     */
    public static void startMonitoring(Context context) {
        ProbeDispatcher.getInstance().start(context);
    }

    /**
     * Only the last config speed-test timestamp is filled in; every other SDKState field keeps its
     * default value.
     */
    public static SDKState getState(Context context) {
        SDKState result = new SDKState();
        result.setLastConfigSpeedTestTimestamp(SettingsStore.getSettings(context.getApplicationContext()).getLastConfigSpeedTestTimestamp());
        return result;
    }



    /**
     * Only delegates to initUpnp. It is public so the connectivity receiver and initialize can
     * share it.
     */
    public static void initConnectivity(Context context) {
        initUpnp(context);
    }

    public static void scheduleConfigWorker(Context context) {
        initConfigWorker(context);
    }

    public static void schedulePassiveWorker(Context context) {
        initPassiveWorker(context);
    }

    public static void scheduleBackupWorker(Context context) {
        initBackupWorker(context);
    }

    private static void initUpnp(final Context context) {
        EDebug.l("BaseProbe::initUPnP");
        try {
            // A counter is created only when none exists, or when the existing one is finished and
            // not ready. A finished but ready counter is skipped without a log, and an unfinished
            // one only logs below.
            if (LogSSender.upnpCounter == null || LogSSender.upnpCounter.isFinished()) {
                if (LogSSender.upnpCounter == null || !LogSSender.upnpCounter.isReady())
                {
                    LogSSender.upnpCounter = new UpnpTrafficCounter(context, new UpnpTrafficCounter.ResultCallback() {
                        @Override
                        public void onResult(int status, Object result) {
                            // Only status 300 is logged as an error; every other status is
                            // ignored.
                            if (status == 300) {
                                EDebug.l("BaseProbe::initUPnP:Error: " + result);
                            }
                        }
                    });
                    // The counter is started before the receiver is registered, so a failed
                    // registration does not stop it.
                    LogSSender.upnpCounter.start();
                    try {
                        // Registered every time a new counter is created. IllegalArgumentException
                        // from registration is caught and logged, so it does not abort UPnP setup.
                        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
                    } catch (IllegalArgumentException e) {
                        EDebug.l(e);
                    }
                }
            } else {
                EDebug.l("BaseProbe::initUPnP: !isInitFinished()");
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    private static void initConfigWorker(Context context) {
        try {
            // The periodic config job depends on the background-job permission. Without it,
            // neither the immediate geofencing run nor the schedule happens.
            if (!ConfigLoader.loadConfig(context).hasBackgroundJobPermission()) {
                EDebug.l("BaseProbe::initConfigWorker: BackgroundJob - permission denied");
                Log.d("NETPROBE_SDK_LOG", "03 - permission denied!");
                return;
            }
            try {
                // run the config task right away, before the periodic job is scheduled
                new ConfigTaskRunner(context).startGeofencing();
            } catch (Exception e) {
                EDebug.l(e);
            }


            //
            //  Create a new job for periodically loading config file.
            //  Provide constraints for the job that request only on Internet connection available.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // 15 minutes is the shortest interval WorkManager allows for periodic work. On retry,
            // the exponential backoff starts at 10000 ms and grows to 20 s, 40 s and so on.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(ConfigWorker.class, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .addTag("CONFIG_COMMAND_WORKER")
                    .build();
            // KEEP leaves an already scheduled job untouched, so calling initialize on every app
            // start does not reset the 15-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("CONFIG_COMMAND_WORKER", ExistingPeriodicWorkPolicy.KEEP, workRequest);

            EDebug.l("BaseProbe::initConfigWorker() - job initialized");
            Log.d("NETPROBE_SDK_LOG", "NetProbeSDK - 03 successfully initialized");

        } catch (Exception e) {
            EDebug.l("### BASE:initConfigWorker() MAIN CRASH ### -> " + e.getMessage());
        }
    }

    private static void initBackupWorker(Context context) {
        try {
            //
            // Create a new periodic backup job.
            // Provide constraints for the job that request not metered Internet connection available.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build();
            // Runs every 30 minutes, only on unmetered networks, with default backoff. This path
            // checks no permission flag.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(BackupWorker.class, 30, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .addTag("BackupWorker")
                    .build();
            // KEEP preserves an existing backup schedule across repeated initialize calls.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("BackupWorker", ExistingPeriodicWorkPolicy.KEEP, workRequest);
            EDebug.l("BaseProbe::initBackupWorker() - job initialized");
        } catch (Exception e) {
            EDebug.l("### BASE:initBackupWorker() MAIN CRASH ### -> " + e.getMessage());
        }
    }

    private static void initPassiveWorker(Context context) {
        try {
            // Same permission flag as startPassiveWorkerOnce. A denial skips scheduling but leaves
            // any already enqueued periodic job in place.
            if (!ConfigLoader.loadConfig(context).hasPassivePermission()) {
                EDebug.l("BaseProbe::initPassiveWorker: PassiveWorker - permission denied");
                Log.d("NETPROBE_SDK_LOG", "02 - permission denied!");
                return;
            }
            //
            //  Create a new periodic passive job, without constraints.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(PassiveWorker.class, 15, TimeUnit.MINUTES)
                    .addTag("PASSIVE_WORKER")
                    .build();
            // KEEP means a schedule enqueued earlier keeps its timing when this is called again.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("PASSIVE_WORKER", ExistingPeriodicWorkPolicy.KEEP, workRequest);
            EDebug.l("BaseProbe::initPassiveWorker() - worker initialized");
            Log.d("NETPROBE_SDK_LOG", "NetProbeSDK - 02 successfully initialized");
        } catch (Exception e) {
            EDebug.l("### BASE:initPassiveWorker() MAIN CRASH ### -> " + e.getMessage());
        }
    }
}
