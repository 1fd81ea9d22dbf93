/*
 * Uploads records saved in the Room backup table and deletes each one once its sender reports
 * success, so a failed send leaves it for a later run. Records older than seven days are deleted
 * unsent, bumping a debug counter for the three types that toClearLogType maps. The rest are
 * routed by their type string, with logPassive records collected and sent as JSON arrays of up to
 * batchSize via PassiveWorker.sendLogPM. A completed pass stores its finish time in SettingsStore,
 * which AlarmReceiver reads for its one-hour gate. doWork returns success in every case, including
 * errors.
 */
package com.bradania.android.sdk.Workers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.Room.BackupDataDao;
import com.bradania.android.sdk.akamai.AkamaiTest;
import com.bradania.android.sdk.cell.DebugCounters;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.ForegroundNotifier;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.ConnectionIssueLogger;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.speedtest.worker.LogSSender;
import com.bradania.android.sdk.speedtest.worker.LogWSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupWorker extends Worker {

    /**
     * Maximum number of passive records in one upload.
     */
    private int batchSize = 100;

    private Object attachCompleter(CallbackToFutureAdapter.Completer<ForegroundInfo> completer) {
        completer.set(new ForegroundInfo(101, ForegroundNotifier.createNotification(getApplicationContext())));
        return "Completer";
    }

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        EDebug.initWritableLogs(context);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            EDebug.l("BackupWorker - STARTED");
            DebugManager.getInstance().sendSnapshot(getApplicationContext(), DebugManager.DebugEvent.BACKUP_WORKER_START);

            Data inputData = getInputData();

            // Exits only when all three fail: not forced, mobile backup not allowed and no Wi-Fi;
            // this early exit does not update the last backup time.
            if (!inputData.getBoolean("IS_FORCE_KEY", false)
                    && !ConfigLoader.loadConfig(getApplicationContext()).isMobileBackupAllowed()
                    && !CommonUtils.isWifiConnected(getApplicationContext())) {
                EDebug.l("! BackupWorker: isConnectedWifi == false");
                return ListenableWorker.Result.success();
            }

            BackupDataDao backupDataDao = AppDatabase.getInstance(getApplicationContext()).backupDataDao();
            List<BackupData> unendedLogs = getUnendedLogs(backupDataDao);

            List<BackupData> logPassive = new ArrayList<>();

            EDebug.l("===== DATA FROM DB ======");
            for (BackupData unendedLog : unendedLogs) {
                EDebug.l(unendedLog.timestamp + "|" + unendedLog.type);

                // Seven days is 604,800,000 ms, which still fits in int arithmetic before the long
                // comparison.
                if (System.currentTimeMillis() - unendedLog.timestamp > (1000 * 60 * 60 * 24 * 7)) {
                    EDebug.l("Removing sample...");

                    // Only logC, logS and logPassive map to a counter; other expired types are
                    // deleted without one.
                    DebugCounters.ClearLogType type = toClearLogType(unendedLog.type);
                    if (type != null) {
                        DebugManager.getInstance().increaseDebugCounter(getApplicationContext(), type);
                    }

                    backupDataDao.delete(unendedLog);
                    continue;
                }

                // Records whose type matches no branch are neither sent nor deleted and stay in
                // the table.
                if (unendedLog.type.contentEquals("logA")) {
                    AkamaiTest sendAResult = new AkamaiTest(null);

                    if (sendAResult.sendResult(getApplicationContext(), unendedLog.data)) {
                        backupDataDao.delete(unendedLog);
                    }

                } else if (unendedLog.type.contentEquals("logConnectionIssue")) {
                    ConnectionIssueLogger sendEventLog = new ConnectionIssueLogger(getApplicationContext());

                    // The second argument is passed as 0 unchanged.
                    if (sendEventLog.send(unendedLog.data, 0)) {
                        backupDataDao.delete(unendedLog);
                    }

                } else if (unendedLog.type.contentEquals("logC")) {
                    if (ProbeCommandsManager.sendBackupToLogC(getApplicationContext(), unendedLog.data)) {
                        backupDataDao.delete(unendedLog);
                    }

                } else if (unendedLog.type.contentEquals("logS")) {
                    if (LogSSender.send(getApplicationContext(), unendedLog.data)) {
                        backupDataDao.delete(unendedLog);
                    }

                } else if (unendedLog.type.contentEquals("logW")) {
                    if (LogWSender.send(getApplicationContext(), unendedLog.data)) {
                        backupDataDao.delete(unendedLog);
                    }

                } else if (unendedLog.type.contentEquals("logPassive")) {
                    logPassive.add(unendedLog);

                } else if (unendedLog.type.contentEquals("logSdkDebug")) {
                    if (System.currentTimeMillis() - unendedLog.timestamp > (1000 * 60 * 60 * 24 * 7)) {
                        backupDataDao.delete(unendedLog);
                        continue;
                    }

                    if (DebugManager.sendBackupToLogDebug(unendedLog.data)) {
                        backupDataDao.delete(unendedLog);
                    }
                }
            }

            EDebug.l("BackupWorker: passiveLogList size -> " + logPassive.size());

            // Passive logs are sent in batches of batchSize entries
            if (!logPassive.isEmpty()) {
                // Batches close at every batchSize-th index and at the last index: 250 records
                // send at i = 99, 199 and 249, giving 100, 100 and 50 entries.
                JSONArray jSONArray = new JSONArray();
                List<BackupData> sentList = new ArrayList<>();

                for (int i = 0; i < logPassive.size(); i++) {
                    try {
                        // A record whose data is not valid JSON is not added to sentList, so it is
                        // never deleted by a batch and stays in the table.
                        jSONArray.put(new JSONObject(logPassive.get(i).data));
                        sentList.add(logPassive.get(i));
                    } catch (JSONException e) {
                        EDebug.l(e);
                    }

                    if ((i + 1) % this.batchSize == 0 || i == logPassive.size() - 1) {
                        EDebug.l("BackupWorker:SENDING: i = " + i);

                        if (PassiveWorker.sendLogPM(getApplicationContext(), jSONArray.toString())) {
                            // Only the records in this batch are deleted; a failed send keeps them
                            // for the next run.
                            backupDataDao.delete(sentList.toArray(new BackupData[sentList.size()]));

                            EDebug.l("BackupWorker:SENT");

                            Bundle bundle = new Bundle();
                            bundle.putString("state", "BW_SENT_PM");
                            CommonUtils.sendStateBroadcast(getApplicationContext(), bundle);

                        } else {
                            EDebug.l("@ BackupWorker: SENDING - FAILED!");
                        }

                        // Both collectors reset after every send attempt, so a failed batch is not
                        // carried into the next one.
                        sentList.clear();
                        jSONArray = new JSONArray();
                    }

                }

            }

            // Reached only when nothing above threw, so an aborted pass does not count for
            // AlarmReceiver's one-hour gate.
            SettingsStore.getInstance(getApplicationContext()).setLastBackupWorkerTime(System.currentTimeMillis());

            EDebug.l("BackupWorker - FINISHED");


        } catch (Throwable e) {
            // Catching Throwable also covers errors such as OutOfMemoryError from the last retry
            // in getUnendedLogs; the result below is success either way.
            EDebug.l(e);
        }
        return ListenableWorker.Result.success();
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            return attachCompleter(completer);
        });
    }

    // On OutOfMemoryError, drops old samples (older than 7, then 3 days) and retries
    @NonNull
    private List<BackupData> getUnendedLogs(@NonNull BackupDataDao backupDataDao) {
        List<BackupData> logs;
        try {
            logs = backupDataDao.getAll();
        } catch (OutOfMemoryError unused) {
            // First retry keeps records from the last 7 days; the second keeps 3 days (259,200,000
            // ms), and if that load still runs out of memory the error reaches doWork's catch.
            backupDataDao.deleteOlderThan(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7));
            try {
                logs = backupDataDao.getAll();
            } catch (OutOfMemoryError unused2) {
                backupDataDao.deleteOlderThan(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3));
                logs = backupDataDao.getAll();
            }
        }
        return logs;
    }

    /**
     * Returns null for any type other than the three listed, which tells doWork not to increase a
     * counter.
     */
    private DebugCounters.ClearLogType toClearLogType(String value) {
        if (value.contentEquals("logC")) {
            return DebugCounters.ClearLogType.DB_CLEAR_LOG_C;

        } else if (value.contentEquals("logS")) {
            return DebugCounters.ClearLogType.DB_CLEAR_LOG_S;

        } else if (value.contentEquals("logPassive")) {
            return DebugCounters.ClearLogType.DB_CLEAR_LOG_PM;
        }
        return null;
    }

}
