/*
 * Runs a WorkManager background job that, once its config, permission, mode and battery checks
 * pass, binds to a passive measurement service. It hands that service the stored identifiers and a
 * location string over a Messenger, then keeps the worker alive until a timeout. The worker polls
 * every 10 seconds: each poll re-checks charging state, recomputes the deadline and pings the
 * service. A reply handler keeps the loop going, and a state broadcast can change the timeouts
 * mid-run. The static timeout fields are shared by every instance, the state receiver and the
 * setters, so a change made by one run is seen by the next. A static helper separately posts
 * compressed log payloads to a configured server.
 */
package com.bradania.android.sdk.Workers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.ForegroundNotifier;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.CrashHandler;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.api.ApiClient;
import com.bradania.android.sdk.playback.PayloadEncoder;
import com.bradania.android.sdk.subscription.PmModeHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A synchronous Worker, so doWork blocks its WorkManager thread for the whole session while the
 * binder and broadcast callbacks arrive on other threads.
 */
public class PassiveWorker extends Worker {

    /**
     * Both timeouts are in seconds and are turned into milliseconds only when the deadline is
     * computed in doWork.
     */
    private static int passiveTimeoutSec = 540;     // 9 min by default
    private static int chargingTimeoutSec = 540;
    /**
     * Filled from the config's timeouts section in doWork and not read anywhere in this class.
     */
    public static float batteryLevel = 100;

    public static int getPassiveTimeout() {
        return passiveTimeoutSec;
    }

    public static int getChargingTimeout() {
        return chargingTimeoutSec;
    }

    /**
     * Assigned in onServiceConnected and set back to null on disconnect, so sends through it can
     * only reach the service between those two callbacks.
     */
    Messenger serviceMessenger = null;
    private Messenger replyMessenger = null;
    boolean isConnected;
    /**
     * Volatile because the reply handler and pingService write it on other threads while the
     * doWork loop reads it as its keep-going condition.
     */
    private volatile boolean isRunning = false;
    BroadcastReceiver stateReceiver = null;
    private ServiceConnection serviceConnection;

    /**
     * Completes the future at once with notification id 101. The returned string is only a debug
     * label that CallbackToFutureAdapter attaches to the future.
     */
    private Object resolveForegroundInfo(@NonNull CallbackToFutureAdapter.Completer<ForegroundInfo> completer) {
        completer.set(new ForegroundInfo(101, ForegroundNotifier.createNotification(getApplicationContext())));
        return "Completer";
    }

    /**
     * Sends message code 1, with the four strings in a Bundle as obj and replyTo set so the
     * service can answer into IncomingHandler. Without a connection it silently does nothing, and
     * a null location string is passed on unchanged.
     */
    private void sendClientInfo(String uniqueID, String locationStr, String customerTag, String customerID) {
        if (!this.isConnected)
            return;

        Bundle b = new Bundle();
        b.putString("uniqueID", uniqueID);
        b.putString("customerTag", customerTag);
        b.putString("customerID", customerID);
        b.putString("locationStr", locationStr);

        Message msg = Message.obtain(null, 1, b);
        msg.replyTo = replyMessenger;

        try { this.serviceMessenger.send(msg); }
        catch (RemoteException e) {
            EDebug.l(e);
        }
    }

    /**
     * Returns the value it stored, letting callers chain it, as the state receiver does inside its
     * log lines.
     */
    public static int setPassiveTimeout(int passiveTimeoutSec) {
        PassiveWorker.passiveTimeoutSec = passiveTimeoutSec;
        return passiveTimeoutSec;
    }

    public static int setChargingTimeout(int chargingTimeoutSec) {
        PassiveWorker.chargingTimeoutSec = chargingTimeoutSec;
        return chargingTimeoutSec;
    }

    /**
     * Keeps the doWork loop alive only through replies: it never sets isRunning to true itself. If
     * there is no connection or the send throws, it clears the flag and the loop ends on its next
     * check. Otherwise the service's code 4 answer sets it again in IncomingHandler.
     */
    private void pingService() {
        if (!isConnected) {
            isRunning = false;
            return;
        }

        try {
            Message msg = Message.obtain(null, 4);
            msg.replyTo = this.replyMessenger;
            this.serviceMessenger.send(msg);
        } catch (Exception e) {
            EDebug.l(e);
            isRunning = false;
        }
    }

    /**
     * Message code 2 with both args zero. Any failure, including an absent messenger, is logged
     * and swallowed so onStopped can still unbind.
     */
    private void sendStopRequest() {
        Message msg = Message.obtain(null, 2, 0, 0);
        msg.replyTo = this.replyMessenger;
        try {
            this.serviceMessenger.send(msg);
        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    @Override
    @NonNull
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // WorkManager calls this when the work runs as foreground work; the notification comes
        // from ForegroundNotifier.
        return CallbackToFutureAdapter.getFuture(completer -> {
            return resolveForegroundInfo(completer);
        });
    }

    /**
     * Created inside onServiceConnected, which Android calls on the main thread, so replies are
     * handled on the main looper and not on the worker thread.
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    EDebug.l("PassiveWorker:: COUNTER -> " + msg.arg1);
                    break;
                case 4:
                    EDebug.l("PassiveWorker:: SERVICE IS_ALIVE...");
                    // Answer to pingService: this marks the service alive and keeps the doWork
                    // loop running for another 10-second pass.
                    isRunning = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only builds the receiver; doWork registers it later with the shared state action. The
     * receiver reacts to nothing but a "state" extra equal to "PM_CLT".
     */
    private void registerStateReceiver() {
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent == null || intent.getExtras() == null || intent.getExtras().getString("state", null) == null)
                        return;

                    if (intent.getExtras().getString("state", "").contentEquals("PM_CLT")) {

                        // The "lt" extra is treated as milliseconds. For example, lt = 600000
                        // gives 600000 / 1000 = 600 seconds for both timeouts, and a missing or
                        // non-positive value changes nothing.
                        long newServiceLivingTime = intent.getExtras().getLong("lt", 0);
                        EDebug.l("PassiveWorker::listenSDKStates():PM_CLT: newServiceLivingTime -> " + newServiceLivingTime);
                        if (newServiceLivingTime > 0) {
                            EDebug.l("PassiveWorker::listenSDKStates(): changing timeout: BEFORE: " + getPassiveTimeout() + " | " + getChargingTimeout());
                            setPassiveTimeout((int) newServiceLivingTime / 1000);
                            setChargingTimeout((int) newServiceLivingTime / 1000);
                            EDebug.l("PassiveWorker::listenSDKStates(): changing timeout: AFTER: " + getPassiveTimeout() + " | " + getChargingTimeout());

                            // Forwards the raw millisecond value to the service as code 6. It has
                            // no replyTo and may throw when the service is not bound; this inner
                            // catch keeps that from hiding the timeout change already made.
                            try {
                                Bundle b = new Bundle();
                                b.putLong("serviceLivingTime", newServiceLivingTime);
                                Message msg = Message.obtain(null, 6, b);
                                serviceMessenger.send(msg);
                            } catch (Exception e) {
                                EDebug.l(e);
                            }
                        }

                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        };
    }

    public PassiveWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Sets up the log output before doWork runs, so the worker's EDebug lines have somewhere
        // to go.
        EDebug.initWritableLogs(context);
    }

    /**
     * The payload is compressed first, and the configured server URL is replaced by the override
     * from ConfigManager when one exists. It returns true only when the POST to url + "/logPM"
     * answers HTTP 200. A request that throws leaves code at 0 and yields false.
     */
    public static boolean sendLogPM(Context context, String data) {
        data = PayloadEncoder.compressString(data);

        String url = ConfigLoader.loadConfig(context).getServerUrl();
        String configUrl = ConfigManager.getOverrideUrl(context);
        if (configUrl != null)
            url = configUrl;

        // Only this one logger host needs the separate log permission flag; any other URL skips
        // that check.
        if (url.contains("probeapilogger.speedcheckerapi.com")) {
            if (!ConfigLoader.loadConfig(context).isLogPmPermitted()) {
                EDebug.l("PassiveWorker::SendToLogPM - permission denied");
                return false;
            }
        }

        // Returns before any request is built whenever CommonUtils reports that mobile data may
        // not be used.
        if (CommonUtils.isMobileDataBlocked(context)) {
            EDebug.l("PassiveWorker::SendToLogPM - only wifi send allowed");
            return false;
        }

        EDebug.l("SpeedTest::sendToLogPM: " + url);

        int code = 0;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
            code = ApiClient.getInstance().service.post(url + "/logPM", body).execute().code();
        }
        catch (Exception e) { EDebug.l("Error send LogPM: " + e); }

        if (code == 200)
            return true;

        return false;
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        try {
            // Only builds the receiver here; registration happens later, after the early exits.
            registerStateReceiver();

            Context context = getApplicationContext();
            // Replaces the process-wide default handler, so crashes on any thread, not just this
            // worker's, go to CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));

            if (!ConfigLoader.loadConfig(context).isPassivePermitted()) {
                EDebug.l("PassiveWorker::doWork: PassiveWorker - permission denied");
                // Each guard below returns success, not failure or retry, so WorkManager does not
                // reschedule a skipped run.
                return ListenableWorker.Result.success();
            }

            if (!LocationUtils.hasLocationPermission(context)) {
                EDebug.l("@ PassiveWorker::doWork() LocationPermission not allowed");
                return ListenableWorker.Result.success();
            }

            EDebug.l("! PassiveWorker::doWork() IS_FORCE_KEY -> " + getInputData().getBoolean("IS_FORCE_KEY", false));
            boolean isForced = getInputData().getBoolean("IS_FORCE_KEY", false);
            // The session continues only when IS_FORCE_KEY is true or the refreshed mode reports
            // expectedReached. If both are false the worker exits here.
            boolean isAggressiveLocationRequest = PmModeHelper.getInstance().refreshMode(getApplicationContext()).expectedReached;
            if (!isForced && !isAggressiveLocationRequest) {
                EDebug.l("! PassiveWorker::doWork: we have enough data (expected samples)");
                return ListenableWorker.Result.success();
            }

            Config config = ConfigManager.getConfig(getApplicationContext(), null);
            // The ternary binds looser than the && chain, so a missing config, settings or general
            // section evaluates to false (not disabled) rather than throwing.
            boolean isPassiveDisabled = config != null
                    && config.getSettings() != null
                    && config.getSettings().getGeneral() != null ? config.getSettings().getGeneral().isPassiveDisabled(getApplicationContext().getPackageName()) : false;
            EDebug.l("PassiveWorker::doWork() isPassiveDisabled -> " + isPassiveDisabled);
            if (isPassiveDisabled) {
                EDebug.l("PassiveWorker::doWork() isPassiveDisabled == TRUE");
                return ListenableWorker.Result.success();
            }

            if (config != null && config.minBatteryPercent != null) {
                // Skips the run when the current battery reading is below the configured minimum.
                // Example: minimum 20 with a reading of 15 returns early, while a reading of 20
                // proceeds.
                if (config.minBatteryPercent > CommonUtils.getBatteryLevel(getApplicationContext())) {
                    EDebug.l("PassiveWorker::doWork(): Battery is below min level");
                    return ListenableWorker.Result.success();
                }
            }

            DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.PASSIVE_WORKER_START);

            EDebug.l("PassiveWorker::doWork()");
            // Stamped at start and again after cleanup, so the stored time reflects the latest run
            // even if the session is cut short.
            SettingsStore.getInstance(context).setLastPassiveRunTime(System.currentTimeMillis());

            long startTime = System.currentTimeMillis();

            //*** TIMEOUT ***
            try {
                if (config != null && config.getSettings() != null && config.getSettings().getTimeouts() != null) {
                    // Config values overwrite the shared statics in their own try, so a faulty
                    // timeouts section keeps the previous values. The first deadline below always
                    // uses the passive timeout.
                    passiveTimeoutSec = config.getSettings().getTimeouts().getPassiveTimeout(context);
                    chargingTimeoutSec = config.getSettings().getTimeouts().getChargingTimeout(context);
                    batteryLevel = config.getSettings().getTimeouts().batteryLevel;
                }
            } catch (Exception e) { EDebug.l(e); }

            long endTime = startTime + (passiveTimeoutSec * 1000L);

            String uniqueID = SettingsStore.getInstance(context).getUniqueId();
            String customerTag = SettingsStore.getInstance(context).getCustomerTag();
            String customerID = SettingsStore.getInstance(context).getCustomerId();
            // Read from the worker's input data and may be null when the enqueuer supplied no
            // LOCATION_KEY.
            String locationStr = getInputData().getString("LOCATION_KEY");

            this.serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    EDebug.l("PassiveWorker::onServiceConnected() -> " + className.toString());
                    // The reply messenger must exist before sendClientInfo runs, because that
                    // message carries it as replyTo.
                    replyMessenger = new Messenger(new IncomingHandler());
                    serviceMessenger = new Messenger(service);
                    isConnected = true;

                    sendClientInfo(uniqueID, locationStr, customerTag, customerID);
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    EDebug.l("PassiveWorker::onServiceDisconnected() -> " + className.toString());
                    // Clearing isConnected here makes the next pingService clear isRunning, so the
                    // doWork loop ends within about one 10-second pass.
                    serviceMessenger = null;
                    isConnected = false;
                }
            };

            // Registered only now, so the early returns above leave no receiver behind.
            context.registerReceiver(stateReceiver, new IntentFilter("com.bradania.android.sdk.STATE"), Context.RECEIVER_NOT_EXPORTED);

            Intent mIntent = new Intent("com.bradania.android.sdk.passive.START_SERVICE");
            PackageManager pm = context.getPackageManager();

            // Only services of this app or of one signed with the same certificate may receive the
            // unique ID, customer ID and location.
            List<ResolveInfo> resolveInfos = new ArrayList<>();
            // GET_META_DATA is requested so the "version" check below can read each service's
            // meta-data.
            for (ResolveInfo next : pm.queryIntentServices(mIntent, PackageManager.GET_META_DATA)) {
                if (CommonUtils.isOwnOrSameSigner(context, next.serviceInfo.packageName))
                    resolveInfos.add(next);
            }

            // Prefer the service that declares the highest "version" in its meta-data
            ResolveInfo info = null;
            if (!resolveInfos.isEmpty()) {
                int maxVersion = 0;
                // Only versions strictly above 0 count. For example, services with versions 3,
                // none and 5 pick the 5, and a tie keeps the first one found.
                for (ResolveInfo next : resolveInfos) {
                    if (next.serviceInfo.metaData != null && next.serviceInfo.metaData.containsKey("version")) {
                        if (next.serviceInfo.metaData.getInt("version") > maxVersion) {
                            maxVersion = next.serviceInfo.metaData.getInt("version");
                            info = next;
                        }
                    }
                }
            }

            // Falls back to the first matching service when none declares a positive version.
            if (info == null && !resolveInfos.isEmpty())
                info = resolveInfos.get(0);

            if (info != null) {
                ComponentName comp = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                // The resolved service is set as an explicit component on a copy of the intent, so
                // the bind targets that one service.
                mIntent = new Intent(mIntent);
                mIntent.setComponent(comp);
                int version = 0;
                if (info.serviceInfo.metaData != null && info.serviceInfo.metaData.containsKey("version")) {
                    version = info.serviceInfo.metaData.getInt("version");
                }
                EDebug.l("PassiveWorker::doWork(): Launch intent -> " + info.serviceInfo.packageName + " | v." + version);
            }
            context.bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            CommonUtils.acquireWakeLock(getApplicationContext(), 300000L);
            Boolean isCharging = null;
            isRunning = true;
            // The loop ends on whichever comes first, the deadline or isRunning turning false.
            // Setting isRunning to true just before the loop lets the first pass begin before any
            // reply arrives.
            while (System.currentTimeMillis() <= endTime && isRunning) {
                CommonUtils.sleep(10000L);

                isCharging = CommonUtils.isCharging(context);
                EDebug.l("PassiveWorker::isCharging -> " + isCharging);
                // The deadline is always measured from the start time, so switching timeouts
                // mid-run moves it. Example: with passive 540 and charging 900, plugging in at
                // minute 3 moves the end from start + 540000 ms to start + 900000 ms.
                endTime = startTime + (((isCharging != null && isCharging ? chargingTimeoutSec : passiveTimeoutSec) * 1000L));

                pingService();
                EDebug.l("PassiveWorker::Timeout: " + System.currentTimeMillis() + " | " + endTime);
            }

            EDebug.l("PassiveWorker::EXIT! Execution time: " + ((((float) (System.currentTimeMillis() - startTime) / 1000.0f) / 60.0f)) + " min.");

            Bundle b = new Bundle();
            // Tells other SDK components through the shared state broadcast that this worker's
            // session has ended.
            b.putString("state", "PW_FINISHED");
            CommonUtils.sendStateBroadcast(getApplicationContext(), b);

        } catch (Exception e) {
            EDebug.l(e);
        }

        // Each cleanup step has its own try, so a failed unbind, such as after an early exception,
        // does not skip unregistering the receiver.
        try {
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
            EDebug.l(e);
        }

        try {
            if (stateReceiver != null)
                getApplicationContext().unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            EDebug.l(e);
        }

        SettingsStore.getInstance(getApplicationContext()).setLastPassiveRunTime(System.currentTimeMillis());
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        EDebug.l("PassiveWorker::onStopped()");
        try {
            getApplicationContext().unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            EDebug.l(e);
        }
        sendStopRequest();

        try {
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
            EDebug.l(e);
        }

        isConnected = false;
        super.onStopped();
    }

}
