/*
 * Keeps three background workers alive from one watchdog thread. start replaces any earlier
 * thread, reads an optional interval from the config once, then loops: for each of the passive,
 * config-command and backup workers it starts a one-time run through BradaniaSDK.Probe when
 * neither its periodic nor its one-time work name is reported running, then sleeps for the current
 * interval. stop interrupts the thread, which ends the loop through the catch block.
 */
package com.bradania.android.sdk.job;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.BradaniaSDK;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;

public class ProbeDispatcher {

    /**
     * Returns its argument; a running loop picks up the change at its next sleep, since the
     * interval is read on each pass.
     */
    public static int setIntervalMillis(int intervalMillis) {
        ProbeDispatcher.intervalMillis = intervalMillis;
        return intervalMillis;
    }

    /**
     * Default of 120000 ms, two minutes between checks.
     */
    private static int intervalMillis = 120000;

    public static ProbeDispatcher getInstance() {

        if (instance == null) {
            synchronized (ProbeDispatcher.class) {
                if (instance == null) {
                    instance = new ProbeDispatcher();
                }
            }
        }
        return instance;
    }

    private static ProbeDispatcher instance = null;
    private Thread worker = null;

    public void start(Context context) {
        EDebug.l("ForegroundModeHelper::start()");

        // Interrupts any earlier worker so this instance does not run two watchdog loops.
        stop();

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Config config = ConfigManager.getConfig(context, null);
                    // The config interval overrides the static value only when every link in the
                    // chain is non-null, and it is read once per start, not on every pass.
                    if (config != null && config.getSettings() != null && config.getSettings().getForegroundModeInterval() != null) {
                        ProbeDispatcher.setIntervalMillis(config.getSettings().getForegroundModeInterval());
                    }
                    // The loop has no exit condition; it ends only when an exception escapes,
                    // usually the InterruptedException that sleep throws after stop, and the
                    // thread is then finished until start is called again.
                    while (true) {
                        EDebug.l("ForegroundModeHelper::start():: in progress...");
                        // Each worker has a periodic and a one-time work name; a new one-time run
                        // starts only when neither is running, which avoids stacking duplicate
                        // runs.
                        if (!CommonUtils.isWorkRunning(context, "PASSIVE_WORKER") &&
                                !CommonUtils.isWorkRunning(context, "PASSIVE_WORKER_ONE_TIME")) {
                            EDebug.l("ForegroundModeHelper::start():: start PM");
                            BradaniaSDK.Probe.startPassiveWorkerOnce(context);
                        }
                        if (!CommonUtils.isWorkRunning(context, "CONFIG_COMMAND_WORKER") &&
                                !CommonUtils.isWorkRunning(context, "CONFIG_COMMAND_WORKER_ONE_TIME")) {
                            EDebug.l("ForegroundModeHelper::start():: start Config");
                            BradaniaSDK.Probe.startConfigWorkerOnce(context);
                        }
                        if (!CommonUtils.isWorkRunning(context, "BackupWorker") &&
                                !CommonUtils.isWorkRunning(context, "BackupWorker_ONE_TIME")) {
                            EDebug.l("ForegroundModeHelper::start():: start Backup");
                            BradaniaSDK.Probe.startBackupWorkerOnce(context);
                        }
                        Thread.sleep(getIntervalMillis());
                    }

                } catch (Exception ex) {
                    EDebug.l(ex);
                }
                EDebug.l("ForegroundModeHelper::start():: EXIT");
            }
        });

        worker.start();
    }

    private ProbeDispatcher() {

    }

    public static int getIntervalMillis() {
        return intervalMillis;
    }


    /**
     * Interrupting only asks the thread to stop: if it is between checks, the flag stays set and
     * the next sleep throws at once. The worker reference is kept, so a later stop interrupts the
     * same finished thread with no further effect.
     */
    public void stop() {
        EDebug.l("ForegroundModeHelper::stop()");
        if (worker != null)
            worker.interrupt();
    }
}
