/*
 * Keeps a self-repeating wakeup chain: scheduleAlarm sets a single RTC_WAKEUP alarm, and each time
 * it fires onReceive may enqueue one-time PassiveWorker, ConfigWorker and BackupWorker runs, then
 * calls scheduleAlarm again to set the next one. Each worker is started only if neither its
 * periodic nor its one-time tag is running and enough time has passed since its last recorded run
 * in SettingsStore. cancelAlarm and scheduleAlarm both build their PendingIntent through
 * createAlarmIntent, so the same action and request code let a cancel match the alarm that was
 * set. Scheduling also enables BootReceiver.
 */
package com.bradania.android.sdk.Workers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bradania.android.sdk.BroadcastReceivers.BootReceiver;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.config.model.AlarmWakeupIntervalPerApp;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.SettingsStore;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Matches the pending alarm through an equal PendingIntent from createAlarmIntent; returns
     * quietly when no AlarmManager is available.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }
        alarmMgr.cancel(createAlarmIntent(context));
    }
    /**
     * Without alarm permission it returns before cancelling, so any alarm already set is left in
     * place and no new one is made.
     */
    public static void scheduleAlarm(Context context) {
        if (!ConfigLoader.loadConfig(context).hasAlarmPermission()) {
            EDebug.l("AlarmReceiver::setAlarm: Alarm - permission denied");
            Log.d("BRADANIA_SDK_LOG", "09 - permission denied!");
            return;
        }

        // Cancelling first keeps at most one alarm pending for this intent before the new time is
        // set.
        cancelAlarm(context);
        setBootReceiverEnabled(context);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            PendingIntent alarmIntent = createAlarmIntent(context);
            // The delay comes from the per-package config value in seconds times 1000; a missing
            // config, settings, general section, package entry or value falls back to 30 minutes
            // (1,800,000 ms). Example: a value of 900 gives 900,000 ms, so the alarm fires 15
            // minutes from now.
            long mDelay = 0;

            Config mDataConfig = ConfigManager.getSavedConfig(context);
            if (mDataConfig != null && mDataConfig.getSettings() != null && mDataConfig.getSettings().getGeneral() != null) {
                if (mDataConfig.getSettings().getGeneral().getAlarmWakeupInterval(context.getPackageName()) != null) {
                    AlarmWakeupIntervalPerApp optionConfig = mDataConfig.getSettings().getGeneral().getAlarmWakeupInterval(context.getPackageName());
                    if (optionConfig.getValue() != null) {
                        mDelay = optionConfig.getValue() * 1000L;
                    } else {
                        mDelay = 1000 * 60 * 30;
                    }
                } else {
                    mDelay = 1000 * 60 * 30;
                }
            } else {
                mDelay = 1000 * 60 * 30;
            }
            EDebug.l("AlarmReceiver::setAlarm(): wakeUpInterval: " + mDelay);
            // set fires once; the repetition comes from onReceive calling scheduleAlarm again, and
            // any exception here is only logged, leaving no alarm set.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + mDelay, alarmIntent);
        } catch (Exception e) {
            EDebug.l(e);
        }
        EDebug.l("AlarmReceiver::setRepeating()");
    }

    private static void setBootReceiverEnabled(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Request code 0 and the fixed action make every call produce a matching PendingIntent;
     * FLAG_UPDATE_CURRENT reuses an existing one, and FLAG_ONE_SHOT lets it be sent once.
     */
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.bradania.android.action.ALARM");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Log output is set up before the first log call of this broadcast.
        EDebug.initWritableLogs(context);
        EDebug.l(AlarmReceiver.class.getSimpleName() + ":" + intent.toString());

        Context applicationContext = context.getApplicationContext();
        DebugManager.getInstance().sendSnapshot(applicationContext, DebugManager.DebugEvent.ALARM_RECEIVER_START);

        try {
            // Each worker check sits in its own try block, so an exception in one still lets the
            // others run and the alarm be rescheduled at the end.
            long lastPassiveTest = SettingsStore.getInstance(applicationContext).getLastPassiveRunTime();

            // Starts passive work only when neither tag is running and more than 25 minutes
            // (1,500,000 ms) have passed since the last passive run; a run 20 minutes ago is
            // skipped.
            if (!CommonUtils.isWorkRunning(applicationContext, "PASSIVE_WORKER") &&
                    !CommonUtils.isWorkRunning(applicationContext, "PASSIVE_WORKER_ONE_TIME") &&
                    System.currentTimeMillis() - lastPassiveTest > (1000 * 60 * 25)) {

                // IS_FORCE_KEY marks this run as forced for PassiveWorker.
                Data inputData = new Data.Builder()
                        .putBoolean("IS_FORCE_KEY", true)
                        .build();

                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PassiveWorker.class)
                        .setInputData(inputData)
                        .addTag("PASSIVE_WORKER_ONE_TIME")
                        .build();

                // Removes any earlier request under this unique name before enqueuing the new one
                // with REPLACE.
                WorkManager.getInstance(applicationContext)
                        .cancelUniqueWork("PASSIVE_WORKER_ONE_TIME");

                WorkManager.getInstance(applicationContext)
                        .enqueueUniqueWork("PASSIVE_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, workRequest);

                EDebug.l("! AlarmReceiver::onReceive(): PassiveWorker STARTED by ALARM");
            } else {
                EDebug.l("! AlarmReceiver::onReceive(): PassiveWorker SKIPPED by ALARM");
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        try {
            long lastWorkerTime = SettingsStore.getInstance(applicationContext).getLastConfigRunTime();

            // Same gate as the passive check: both config tags idle and more than 25 minutes since
            // the last config run.
            if (!CommonUtils.isWorkRunning(applicationContext, "CONFIG_COMMAND_WORKER") &&
                    !CommonUtils.isWorkRunning(applicationContext, "CONFIG_COMMAND_WORKER_ONE_TIME") &&
                    System.currentTimeMillis() - lastWorkerTime > (1000 * 60 * 25)) {
                // A static field, so the value is shared by the whole process and not passed with
                // this request.
                ConfigWorker.version = 1;

                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ConfigWorker.class)
                        .addTag("CONFIG_COMMAND_WORKER_ONE_TIME")
                        .build();

                WorkManager.getInstance(applicationContext)
                        .cancelUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME");

                WorkManager.getInstance(applicationContext)
                        .enqueueUniqueWork("CONFIG_COMMAND_WORKER_ONE_TIME", ExistingWorkPolicy.REPLACE, workRequest);

                EDebug.l("! AlarmReceiver::onReceive(): ConfigWorker STARTED by ALARM");
            } else {
                EDebug.l("! AlarmReceiver::onReceive(): ConfigWorker SKIPPED by ALARM");
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        try {
            long lastBackupTime = SettingsStore.getInstance(applicationContext).getLastBackupWorkerTime();

            // Backup needs both tags idle, more than one hour (3,600,000 ms) since the last backup
            // and a Wi-Fi connection.
            if (!CommonUtils.isWorkRunning(applicationContext, "BackupWorker") &&
                    !CommonUtils.isWorkRunning(applicationContext, "BackupWorker_ONE_TIME") &&
                    System.currentTimeMillis() - lastBackupTime > (1000 * 60 * 60) &&
                    CommonUtils.isWifiConnected(applicationContext)) {

                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackupWorker.class)
                        .addTag("BackupWorker_ONE_TIME")
                        .build();

                WorkManager.getInstance(applicationContext)
                        .cancelUniqueWork("BackupWorker_ONE_TIME");

                WorkManager.getInstance(applicationContext).enqueueUniqueWork("BackupWorker_ONE_TIME", ExistingWorkPolicy.REPLACE, workRequest);

                EDebug.l("! AlarmReceiver::onReceive(): BackupWorker STARTED by ALARM");
            } else {
                // Only the interval and Wi-Fi reasons get a skip log; when the skip is because a
                // backup tag is running with the interval and Wi-Fi both met, nothing is logged.
                if (System.currentTimeMillis() - lastBackupTime <= (1000 * 60 * 60)) {
                    EDebug.l("! AlarmReceiver::onReceive(): BackupWorker SKIPPED by ALARM [BW_false_interval]");
                } else if (!CommonUtils.isWifiConnected(applicationContext)) {
                    EDebug.l("! AlarmReceiver::onReceive(): BackupWorker SKIPPED by ALARM [BW_wifi_not_connected1]");
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Rearms the alarm after every receipt, whatever the three checks decided, which keeps the
        // chain going.
        scheduleAlarm(applicationContext);
    }
}
