/*
 * Runs one configuration and probe cycle as a WorkManager job, after a chain of gates that each
 * end the work early with success: permission, Wi-Fi-only mode, the background-testing setting, a
 * disabled config, minimum battery and a 10-minute throttle. When every gate passes, it records
 * the run, enqueues a forced one-time PassiveWorker carrying the same location string, and starts
 * the probe job on its own thread. doWork then polls every 5 seconds for up to 5 minutes. It stops
 * when the job's exit listener sets isSuccess or a startup exception sets isError. Finally it
 * broadcasts a new living time for the passive service, and onStopped sends that broadcast too.
 */
package com.bradania.android.sdk.Workers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.ForegroundNotifier;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.ConfigJobHelper;
import com.bradania.android.sdk.job.ConfigTaskRunner;
import com.bradania.android.sdk.job.CrashHandler;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.subscription.PmModeHelper;

public class ConfigWorker extends Worker {

    public static int version = 1;
    /**
     * Set only by the catch in doWork; it makes the wait loop exit at once and forces a failure
     * result.
     */
    private boolean isError = false;
    /**
     * Written by the job's exit listener, which may fire on another thread, and read by the
     * polling loop in doWork; it is the only path to a success result after the gates.
     */
    private boolean isSuccess = false;
    /**
     * Becomes true only after the PassiveWorker request is enqueued without an exception, so
     * finishPassiveService sends a living time only when this run launched the passive work.
     */
    private boolean passiveStarted = false;

    /**
     * Completes the future at once with notification id 101; the returned string is only the label
     * that CallbackToFutureAdapter attaches to the future for debugging.
     */
    private Object resolveForegroundInfo(@NonNull CallbackToFutureAdapter.Completer<ForegroundInfo> completer) {
        completer.set(new ForegroundInfo(101, ForegroundNotifier.createNotification(getApplicationContext())));
        return "Completer";
    }

    public ConfigWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        EDebug.initWritableLogs(context);
    }

    /**
     * Enqueues nothing when work tagged for either the periodic or the one-time passive worker is
     * already running, so a forced run never stacks on an active one.
     */
    private void startPassiveWorker() {
        EDebug.l("ConfigWorker::startPassiveWorker()");
        if (!CommonUtils.isWorkRunning(getApplicationContext(), "PASSIVE_WORKER")
                && !CommonUtils.isWorkRunning(getApplicationContext(), "PASSIVE_WORKER_ONE_TIME")) {
            try {
                String locationStr = getInputData().getString("LOCATION_KEY");
                EDebug.l("ConfigWorker::startPassiveWorker(): locationStr -> " + locationStr);

                // IS_FORCE_KEY true makes PassiveWorker skip its "enough data" early return; the
                // location string is forwarded as received and may be null.
                Data input =
                        new Data.Builder()
                                .putBoolean("IS_FORCE_KEY", true)
                                .putString("LOCATION_KEY", locationStr)
                                .build();

                OneTimeWorkRequest passiveWork =
                        new OneTimeWorkRequest.Builder(PassiveWorker.class)
                                .addTag("PASSIVE_WORKER_ONE_TIME")
                                .setInputData(input)
                                .build();

                // Cancelling by tag also clears one-time passive requests enqueued under other
                // unique names; REPLACE then swaps any pending request with this unique name.
                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("PASSIVE_WORKER_ONE_TIME");
                WorkManager.getInstance(getApplicationContext())
                        .enqueueUniqueWork("PASSIVE_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, passiveWork);
                passiveStarted = true;
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
    }

    /**
     * Called at the end of doWork and again from onStopped. It picks a passive service living time
     * from the connection type and mobile data usage, then broadcasts it. It returns without
     * broadcasting when this run never started the passive work, or when refreshMode reports
     * expectedReached.
     */
    private void finishPassiveService() {
        EDebug.l("ConfigWorker::finishPassiveService()");
        try {
            if (!passiveStarted)
                return;

            if (PmModeHelper.getInstance().refreshMode(getApplicationContext()).expectedReached) {
                EDebug.l("! ConfigWorker::finishPassiveService(): isAggressiveLocationRequest == true. PM collect not enough data. No need switch it off");
                return;
            }

            if (!CommonUtils.isWifiConnected(getApplicationContext())) {
                EDebug.l("ConfigWorker::finishPassiveService(): Cellular active connection");
                // Same parsing as in startJob: an empty, missing or malformed location string
                // leaves location null, and the config is requested with null.
                Location location = null;
                try {
                    String locationStr = getInputData().getString("LOCATION_KEY");
                    if (locationStr != null && !locationStr.isEmpty())
                        location = new Gson().fromJson(locationStr, SimpleLocation.class).toLocation();
                }
                catch (Exception e) { EDebug.l(e); }

                Config config = ConfigManager.getConfig(getApplicationContext(), location);
                // Over the config's mobile limit the passive service gets 60 000 ms (60 s),
                // otherwise 120 000 ms; Wi-Fi always gets 120 000 ms.
                if (SettingsStore.getInstance(getApplicationContext()).getMobileUsedMb() > config.getMaxMobileMB())
                    sendServiceLivingTime(60 * 1000);
                else
                    sendServiceLivingTime(120 * 1000);
            }
            else {
                EDebug.l("ConfigWorker::finishPassiveService(): Wifi active connection");
                sendServiceLivingTime(120 * 1000);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    /**
     * The "state" value "PM_CLT" and the "lt" key must match what PassiveWorker's state receiver
     * reads, which converts lt from milliseconds to seconds.
     */
    private void sendServiceLivingTime(long newLivingTimeMs) {
        EDebug.l("ConfigWorker::sendMsgChangeServiceLivingTimeMs() -> " + newLivingTimeMs);
        Bundle b = new Bundle();
        b.putString("state", "PM_CLT");
        b.putLong("lt", newLivingTimeMs);
        CommonUtils.sendStateBroadcast(getApplicationContext(), b);
    }

    /**
     * Sets up the exit listener that flips isSuccess for the polling loop in doWork, then starts
     * initProbe on a new thread that is never joined, so doWork returns to its loop at once.
     */
    private void startJob() {
        ConfigJobHelper jobHelper = new ConfigJobHelper();
        jobHelper.setExitListener(new ConfigJobHelper.ExitListener() {
            @Override
            public void onExit() {
                EDebug.l("ConfigWorker::Job finished");
                EDebug.l("***************************************");
                isSuccess = true;
            }
        });

        Location location = null;
        try {
            String locationStr = getInputData().getString("LOCATION_KEY");
            if (locationStr != null && !locationStr.isEmpty())
                location = new Gson().fromJson(locationStr, SimpleLocation.class).toLocation();
        }
        catch (Exception e) { EDebug.l(e); }

        ConfigTaskRunner taskRun = new ConfigTaskRunner(getApplicationContext());
        // The geofence is added before the probe starts, and location may still be null here.
        taskRun.addGeofence(location);

        // Copied into an unchanging local because the anonymous Runnable cannot capture location,
        // which was reassigned above.
        Location jobLocation = location;
        Thread th = new Thread (new Runnable() {
            @Override
            public void run() {
                jobHelper.initProbe(getApplicationContext(), jobLocation);
            }
        });
        th.start();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            EDebug.l("ConfigWorker::Start()");
            // Replaces the process-wide default handler, so it covers every thread in the process,
            // not just this worker.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

            if (!ConfigLoader.loadConfig(getApplicationContext()).isConfigPermitted()) {
                EDebug.l("ConfigWorker::doWork():ProbeConfig - permission denied");
                Log.d("BRADANIA_SDK_LOG", "03 - permission denied!");
                return ListenableWorker.Result.success();
            }

            if (ConfigLoader.loadConfig(getApplicationContext()).isWifiOnlyEnabled() &&
                    !CommonUtils.isWifiConnected(getApplicationContext())) {
                EDebug.l("ConfigWorker::doWork():ProbeConfig - TestsWithWifiConnectionOnly");
                return ListenableWorker.Result.success();
            }

            if (!SettingsStore.getInstance(getApplicationContext()).isBackgroundNetworkTestingEnabled()) {
                EDebug.l("ConfigWorker::doWork():BackgroundNetworkTesting:DISABLED");
                return ListenableWorker.Result.success();
            }

            Config config = ConfigManager.getSavedConfig(getApplicationContext());
            // Any missing level in the settings chain counts as not disabled; the flag is looked
            // up by this app's package name.
            boolean isConfigDisabled = config != null
                    && config.getSettings() != null
                    && config.getSettings().getGeneral() != null ? config.getSettings().getGeneral().isConfigDisabled(getApplicationContext().getPackageName()) : false;
            if (isConfigDisabled) {
                EDebug.l("@ ConfigWorker::doWork() isConfigDisabled == TRUE");
                return ListenableWorker.Result.success();
            }

            // A null minBatteryPercent disables the check; with a minimum of 20 and a battery
            // level of 15 the cycle is skipped.
            if (config != null && config.minBatteryPercent != null) {
                if (config.minBatteryPercent > CommonUtils.getBatteryLevel(getApplicationContext())) {
                    EDebug.l("ConfigWorker::doWork():ProbeConfig - Battery is below min level");
                    return ListenableWorker.Result.success();
                }
            }

            boolean isForced = getInputData().getBoolean("IS_FORCE_KEY", false);
            long lastRunMillis = SettingsStore.getInstance(getApplicationContext()).getLastConfigRunTime();
            // Unforced runs within 600 000 ms of the last recorded run are skipped; a run 7
            // minutes after the last one logs 7.0 and exits.
            if (!isForced && System.currentTimeMillis() - lastRunMillis < 10 * 60 * 1000) {
                EDebug.l("! ConfigWorker::doWork: ConfigWorker finished a few minutes ago. -> " + ((System.currentTimeMillis() - lastRunMillis) / 1000.0 / 60.0));
                return ListenableWorker.Result.success();
            }

            DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.CONFIG_WORKER_START);
            // The run time is stamped before the job starts, so a failing or timed-out job still
            // blocks unforced runs for the next 10 minutes.
            SettingsStore.getInstance(getApplicationContext()).setLastConfigRunTime(System.currentTimeMillis());

            EDebug.l("***************************************");
            EDebug.l("ConfigWorker::onStartJob");
            SettingsStore.getInstance(getApplicationContext()).setWorkerStartCount(SettingsStore.getInstance(getApplicationContext()).getWorkerStartCount() + 1);

            // The passive worker is enqueued before the probe thread starts, so it is already
            // scheduled when the job begins.
            startPassiveWorker();

            startJob();

        } catch (Exception e) {
            isError = true;
            EDebug.l("### ConfigWorker MAIN CRASH ### -> " + e.getMessage());
        }

        // Wait until the job finishes, fails or runs out of time
        long startTime = System.currentTimeMillis();
        try {
            // Checks every 5 s for at most 5 minutes; because the check happens after each sleep,
            // the worst case runs a little past 5 minutes, and a timeout without the listener
            // firing yields failure.
            while (System.currentTimeMillis() - startTime < (5 * 60 * 1000) && !isError && !isSuccess) {
                Thread.sleep(5000);
                EDebug.l("ConfigWorker: working... ");
            }
        } catch (Exception e) { EDebug.l(e); }

        // Runs whatever the outcome, including early startup errors; it has no effect unless
        // passiveStarted was set.
        finishPassiveService();

        EDebug.l("ConfigWorker: FINISHED! isSuccess: " + isSuccess + " | isError: " + isError + " | timeout: " + (System.currentTimeMillis() - startTime > (5 * 60 * 1000)));

        if (isSuccess)
            return ListenableWorker.Result.success();
        else
            return ListenableWorker.Result.failure();


    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Lets WorkManager obtain the notification when it needs to show this work in the
        // foreground.
        return CallbackToFutureAdapter.getFuture(completer -> {
            return resolveForegroundInfo(completer);
        });
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Sends the living time even when WorkManager stops the worker before the wait loop ends.
        finishPassiveService();
    }

}
