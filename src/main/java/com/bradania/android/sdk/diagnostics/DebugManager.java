/*
 * Captures diagnostic snapshots of device, permission, connectivity and memory state and keeps
 * delivery counters, storing both as rows in the local Room backup table. sendSnapshot works on a
 * new thread: checkDebugCommands must find a config debug command matching this app and device,
 * then buildSnapshot makes the JSON, which is compressed and inserted as a "logSdkDebug" row.
 * Counters sit in one "debugCounters" row as Gson JSON, read by getDebugCounters (and copied into
 * each snapshot) and rewritten by increaseDebugCounter. The singleton's lazily filled database,
 * gson and debugConfig fields are shared by these paths; sendBackupToLogDebug only uploads the
 * string it is given.
 */
package com.bradania.android.sdk.diagnostics;

import android.Manifest;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.cell.DebugCounters;
import com.bradania.android.sdk.base.PCellInfo;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.config.model.DebugCommand;
import com.bradania.android.sdk.job.GdprConsent;
import com.bradania.android.sdk.net.NetResponse;
import com.bradania.android.sdk.net.NetworkService;
import com.bradania.android.sdk.playback.NetworkIdentity;
import com.bradania.android.sdk.playback.PayloadEncoder;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DebugManager {

    /**
     * Created on first use by whichever runs first: sendSnapshot's worker, increaseDebugCounter or
     * getDebugCounters.
     */
    private AppDatabase database;
    private Gson gson;
    /**
     * Loaded by checkDebugCommands the first time it is still null, then reused for the life of
     * the singleton; buildSnapshot reads the unique-id policy from it.
     */
    private Config debugConfig;

    /**
     * Lazily creates the single instance; the second null check inside the class lock stops two
     * threads that both saw null from each constructing one.
     */
    public static DebugManager getInstance() {
        if (instance == null) {
            synchronized (DebugManager.class) {
                if (instance == null)
                    instance = new DebugManager();
            }
        }
        return instance;
    }

    private static DebugManager instance = null;

    /**
     * The constant a caller passes is written as the snapshot's "action" value, which org.json
     * renders through toString, giving the enum name.
     */
    public enum DebugEvent {
        PASSIVE_SERVICE_FORCE_REQUEST_LOCATION,
        PASSIVE_SERVICE_REACH_MAX_COLLECTION_TIME,
        LOG_C_RUN_COMMAND_IN_PROGRESS,
        REPORT_CONN_ISSUE_START,
        WIFI_UI_SPEED_TEST_START,
        INTERNET_UI_SPEED_TEST_START,
        ALARM_RECEIVER_START,
        DEVICE_CHARGING_START,
        BACKUP_WORKER_START,
        CONFIG_WORKER_START,
        PASSIVE_WORKER_START,
        PASSIVE_SERVICE_START,
        PASSIVE_WORKER_START_CONFIG_WORKER,
        LOG_S_SENT_RESULT,
        LOG_S_SENT_RESULT_FROM_DB,
        LOG_C_SENT_RESULT,
        LOG_C_SENT_RESULT_FROM_DB,
        LOG_PM_SENT_RESULT_FROM_DB,
        LOG_W_SENT_RESULT,
        LOG_W_BACKUP_RESULT,
        LOG_C_BACKUP_RESULT,
        LOG_S_BACKUP_RESULT,
        LOG_PM_BACKUP_RESULT,
        PASSIVE_SERVICE_ON_DESTROY,
        FCM_CMD_RECEIVED,
        INIT_SDK,
        GEOFENCE_REQUEST_START_CONFIG_WORKER,
        GEOFENCE_ON_RECEIVE_EVENT,
        PM_MODE_PROGRESS
    }

    /**
     * Same as the three-argument form with no message, so the snapshot has no "message" key.
     */
    public void sendSnapshot(Context context, DebugEvent action) {
        sendSnapshot(context, action, null);
    }

    public void sendSnapshot(Context context, DebugEvent action, String msgStr) {

        // A null context returns at once, before any thread is started.
        if(context == null) {
            return;
        }

        // Read on the caller's thread before the worker starts, so the snapshot reports the thread
        // that raised the event, not the worker.
        final int threadID = android.os.Process.myTid();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshots are stored only while a matching debug command exists in the config;
                // otherwise the worker ends without touching the database.
                if (!checkDebugCommands(context)) {
                    return;
                }

                if (database == null) {
                    database = AppDatabase.getInstance(context);
                }

                String jsonStr = buildSnapshot(threadID, context, action, msgStr);
                EDebug.l("RDebug::snapshot():jsonStr -> " + jsonStr);
                // Stored compressed, one row per call; the row's timestamp is taken at insert time
                // and can differ slightly from the "timestamp" key inside the JSON.
                String encodedStr = PayloadEncoder.compressString(jsonStr);
                BackupData[] backupDataArray = new BackupData[1];
                BackupData backupData = new BackupData();
                backupData.timestamp = System.currentTimeMillis();
                backupData.type = "logSdkDebug";
                backupData.data = encodedStr;
                backupDataArray[0] = backupData;
                database.backupDataDao().insert(backupDataArray);
            }
        });
        thread.start();
    }

    /**
     * Synchronized on the singleton, so it does not interleave with the counter methods; its call
     * to getDebugCounters re-enters the same monitor. Every value is gathered before the first
     * put, so an exception while gathering is logged and yields "{}", while one during the puts
     * keeps the keys written so far.
     */
    private synchronized String buildSnapshot(int threadID, Context context, DebugEvent action, String msgStr) {
        JSONObject snapshot = new JSONObject();
        boolean hasLocationPermGranted;
        Boolean hasBackgroundLocationPermGranted = null;

        boolean locationSystemServiceStatus;
        String activeConnection = null;
        try {

            // True only when both fine and coarse location are granted.
            hasLocationPermGranted = (
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)
                            &&
                            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED)
            );

            // Background location is a separate permission only from Android Q; below it the value
            // stays null and "bgLocationPerm" is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasBackgroundLocationPermGranted =
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED;
            }

            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationSystemServiceStatus = LocationManagerCompat.isLocationEnabled(mLocationManager);

            String packageName = context.getApplicationContext().getPackageName();
            String uniqueId = "-";

            // Any failure walking the config chain, including a null settings or debug object,
            // leaves gdprStr null and so selects the "gdpr" policy.
            String gdprStr = null;
            try {
                gdprStr = debugConfig.getSettings().getDebug().getSendUniqueId();
            } catch (Exception ignored) {
            }
            if (gdprStr == null || gdprStr.isEmpty()) {
                gdprStr = "gdpr";
            }
            // Matching is case-insensitive, so "YES", "No" and "GDPR" all work; any other value
            // keeps uniqueId at "-".
            gdprStr = gdprStr.toLowerCase();
            if (gdprStr.contentEquals("yes")) {
                uniqueId = SettingsStore.getInstance(context).getUniqueId();
            } else if (gdprStr.contentEquals("no")) {
                uniqueId = "NONE";
            } else if (gdprStr.contentEquals("gdpr")) {
                // Under the "gdpr" policy the real id is sent only when GdprConsent.isGdpr is
                // false.
                if (GdprConsent.isGdpr(context)) {
                    uniqueId = "NONE";
                } else {
                    uniqueId = SettingsStore.getInstance(context).getUniqueId();
                }
            }

            String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
            String versionOS = Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE;
            String networkOperator = null;
            String simOperator = null;

            TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getTelephonyManager(context);

            // Without a TelephonyManager both operators stay null; org.json's put removes a key
            // whose value is null, so they are absent from the JSON rather than null.
            if (telephonyManager != null) {
                simOperator = telephonyManager.getSimOperator();
                networkOperator = telephonyManager.getNetworkOperator();
            }

            String sentCountersStr = null;
            String dbCountersStr = null;
            String dbClearCountersStr = null;

            // Folds the stored delivery counters into the snapshot as three summary strings.
            DebugCounters debugCountersObj = getDebugCounters(context);

            if (debugCountersObj != null) {
                sentCountersStr = debugCountersObj.getSentCounts();
                dbCountersStr = debugCountersObj.getStoredCounts();
                dbClearCountersStr = debugCountersObj.getDroppedCounts();
            }

            Integer wifiLinkSpeed = NetworkIdentity.getWifiLinkSpeed(context);
            Boolean isDeviceCharging = CommonUtils.isCharging(context);
            boolean isConnectedWifi = CommonUtils.isWifiConnected(context);
            int batteryLevel = CommonUtils.getBatteryLevel(context);
            List<CellInfo> allCells = PCellInfo.fetchAllCellInfo(context, telephonyManager);
            PCellInfo servingCell = PCellInfo.fromRegistered(allCells);

            PCellInfo.fromNeighbours(allCells);
            String currentConnectionType = CommonUtils.getConnectionType(servingCell, context, telephonyManager);

            activeConnection = currentConnectionType;
            // A connected Wi-Fi link overrides the cellular connection type in "activeConnection".
            if (CommonUtils.isWifiConnected(context)) {
                activeConnection = "WIFI";
            }

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            // Without an ActivityManager, mi keeps its initial field values and those are still
            // reported.
            if (activityManager != null)
                activityManager.getMemoryInfo(mi);

            String localDateTime = "";
            String timeFormat = "dd/MM/yyyy HH:mm:ss";
            // Device-local wall time formatted with Locale.US so digits stay ASCII whatever the
            // user's locale; "timestamp" carries the epoch milliseconds alongside.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat, Locale.US);
            localDateTime = simpleDateFormat.format(new Date());


            snapshot.put("action", action);
            // The key is written only for a non-empty message.
            if (msgStr != null && !msgStr.isEmpty()) {
                snapshot.put("message", msgStr);
            }
            snapshot.put("deviceInfo", deviceInfo);
            snapshot.put("buildId", Build.ID);
            snapshot.put("batteryLevel", batteryLevel);
            snapshot.put("version", "4.2.245|" + ProbeCommandsManager.getAppVersionName(context));
            snapshot.put("versionOS", versionOS);
            snapshot.put("timestamp", System.currentTimeMillis());
            snapshot.put("localDateTime", localDateTime);
            snapshot.put("packageName", packageName);

            snapshot.put("isRoaming", CommonUtils.isRoaming(context, telephonyManager));
            snapshot.put("activeConnection", activeConnection);
            snapshot.put("isCharging", isDeviceCharging);
            snapshot.put("isConnectedWifi", isConnectedWifi);
            snapshot.put("wifiLinkSpeedVal", wifiLinkSpeed);

            snapshot.put("networkOperator", networkOperator);
            snapshot.put("simOperator", simOperator);
            snapshot.put("uniqueID", uniqueId);

            snapshot.put("processID", android.os.Process.myPid());
            snapshot.put("threadID", threadID);

            snapshot.put("sentCountersStr", sentCountersStr);
            snapshot.put("dbCountersStr", dbCountersStr);
            snapshot.put("dbClearCountersStr", dbClearCountersStr);

            try {
                snapshot.put("totalMem", mi.totalMem);
                snapshot.put("availMem", mi.availMem);
                snapshot.put("lowMemory", mi.lowMemory);
                snapshot.put("threshold", mi.threshold);
            } catch (Exception e) {
                EDebug.l(e);
            }

            snapshot.put("fgLocationPerm", hasLocationPermGranted);
            if (hasBackgroundLocationPermGranted != null) {
                snapshot.put("bgLocationPerm", hasBackgroundLocationPermGranted);
            }
            snapshot.put("locationService", locationSystemServiceStatus);

            // Added only when a serving cell was found among the registered cells.
            if (servingCell != null) {
                snapshot.put("servingCell", servingCell.toJson(true));
            }

        } catch (Exception e) {
            EDebug.l(e);
        }

        return snapshot.toString();
    }

    /**
     * Static and independent of the singleton's state; success means a non-null response with code
     * exactly 200, so any other code, 201 or 204 included, counts as failure.
     */
    public static boolean sendBackupToLogDebug(String backupData) {

        EDebug.l("RDebug::sendBackupToLogDebug: RESULT -> " + backupData);
        NetResponse netRes = NetworkService.getInstance().logDebug(backupData);
        boolean res = (netRes != null && netRes.getCode() == 200);
        EDebug.l("RDebug::sendBackupToLogDebug: STATUS -> " + res);
        return res;
    }

    /**
     * Adds one to the chosen counter.
     */
    public synchronized void increaseDebugCounter(Context context, DebugCounters.ClearLogType clearLogType) {
        increaseDebugCounter(context, clearLogType, 1L);
    }

    /**
     * Read-modify-write of the stored counters, synchronized so calls within this process do not
     * lose each other's increments. With a stored dbLogS of 3, a DB_LOG_S call with value 2 writes
     * 5. With no stored row, counting starts from a new DebugCounters. Exceptions are logged and
     * swallowed.
     */
    public synchronized void increaseDebugCounter(Context context, DebugCounters.ClearLogType clearLogType, long value) {

        try {

            if (gson == null) {
                gson = new Gson();
            }

            if (database == null) {
                database = AppDatabase.getInstance(context);
            }

            EDebug.l("RDebug:: increaseDebugCounter(): " + clearLogType + " | +" + value);
            BackupData backupData = database.backupDataDao().getLatestDebugCounter();
            DebugCounters debugCounters = new DebugCounters();
            if (backupData != null) {
                debugCounters = gson.fromJson(backupData.data, DebugCounters.class);
            }

            // Each listed case adds to exactly one field; a constant without a case changes no
            // counter but the row is still rewritten.
            switch (clearLogType) {
                case DB_LOG_S:
                    debugCounters.setDbLogS(debugCounters.getDbLogS() + value);
                    break;
                case DB_LOG_PM:
                    debugCounters.setDbLogPm(debugCounters.getDbLogPm() + value);
                    break;
                case DB_LOG_C:
                    debugCounters.setDbLogC(debugCounters.getDbLogC() + value);
                    break;
                case SENT_LOG_S:
                    debugCounters.setSentLogS(debugCounters.getSentLogS() + value);
                    break;
                case SENT_LOG_PM:
                    debugCounters.setSentLogPm(debugCounters.getSentLogPm() + value);
                    break;
                case SENT_LOG_C:
                    debugCounters.setSentLogC(debugCounters.getSentLogC() + value);
                    break;
                case DB_CLEAR_LOG_S:
                    debugCounters.setDbClearLogS(debugCounters.getDbClearLogS() + value);
                    break;
                case DB_CLEAR_LOG_C:
                    debugCounters.setDbClearLogC(debugCounters.getDbClearLogC() + value);
                    break;
                case DB_CLEAR_LOG_PM:
                    debugCounters.setDbClearLogPm(debugCounters.getDbClearLogPm() + value);
                    break;
            }

            BackupData[] backupDataArray = new BackupData[1];
            BackupData newBackupData = new BackupData();
            newBackupData.timestamp = System.currentTimeMillis();
            newBackupData.type = "debugCounters";
            newBackupData.data = gson.toJson(debugCounters);
            backupDataArray[0] = newBackupData;

            // The delete-then-insert order replaces the previous counter row with this one, so the
            // next getLatestDebugCounter call reads this total.
            database.backupDataDao().deleteDebugCounters();
            database.backupDataDao().insert(backupDataArray);

            EDebug.l("#DEBUG#:incrementDebugCounter: "+clearLogType+" :: JSON -> " + newBackupData.id + " | " + newBackupData.type + " | " + newBackupData.timestamp + " | " + newBackupData.data);

        } catch (Exception ex) {
            EDebug.l(ex);
        }
    }

    /**
     * Returns the latest stored counters, or a new DebugCounters when none are stored. Unlike
     * increaseDebugCounter it does not catch exceptions, so database or JSON errors reach the
     * caller.
     */
    public synchronized DebugCounters getDebugCounters(Context context) {
        if (gson == null) {
            gson = new Gson();
        }

        if (database == null) {
            database = AppDatabase.getInstance(context);
        }

        BackupData backupData = database.backupDataDao().getLatestDebugCounter();

        DebugCounters debugCounters = new DebugCounters();

        if (backupData != null) {
            debugCounters = gson.fromJson(backupData.data, DebugCounters.class);
            EDebug.l("#DEBUG#:getDebugCountersObj: JSON -> " + backupData.id + " | " + backupData.type + " | " + backupData.timestamp + " | " + backupData.data);
        } else {
            EDebug.l("#DEBUG#:getDebugCountersObj: backupData == null");
        }

        return debugCounters;
    }

    private DebugManager() {

    }

    /**
     * Returns true as soon as one command matches both this app and this device; a missing config,
     * settings, debug block or command list, an empty list, or any exception gives false.
     */
    private boolean checkDebugCommands(Context context) {

        try {

            if (debugConfig == null) {
                // Loaded only while still null, so once a config is obtained, later config changes
                // are not seen through this field.
                debugConfig = ConfigManager.getConfig(context, null);
            }

            if (debugConfig != null && debugConfig.getSettings() != null && debugConfig.getSettings().getDebug() != null && debugConfig.getSettings().getDebug().getDebugCommands() != null) {
                List<DebugCommand> cmdsList = debugConfig.getSettings().getDebug().getDebugCommands();
                for (DebugCommand cmd : cmdsList) {
                    EDebug.l("RDebug::isDebugActive(): debugCmd -> " + cmd);
                    if (cmd.isForThisApp(context) && cmd.isForThisDevice(context)) {
                        return true;
                    }
                }
            }

        } catch (Exception ignored) {
        }

        return false;
    }


}
