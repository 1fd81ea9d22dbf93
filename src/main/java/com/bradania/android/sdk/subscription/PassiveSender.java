/*
 * Uploads stored passive measurements in one batch and prunes old backup rows. It reads every
 * BackupData row, deletes rows older than seven days, and collects the remaining rows of type
 * logPassive. Only when at least numberOfSets of them exist does it send the first numberOfSets as
 * a JSON array through PassiveWorker. After a successful upload it deletes just the rows that were
 * sent.
 */
package com.bradania.android.sdk.subscription;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.Room.BackupDataDao;
import com.bradania.android.sdk.Workers.PassiveWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassiveSender {
    public static void sendPassiveMeasurements(Context context, Integer numberOfSets) {
        BackupDataDao dao = AppDatabase.getInstance(context).backupDataDao();
        List<BackupData> all = null;

        try {
            all = dao.getAll();
        } catch (OutOfMemoryError e) {
            // If loading everything runs out of memory, rows older than three days are removed and
            // the load is retried once. A second failure propagates.
            dao.deleteOlderThan(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)); // Delete entries older than three days
            all = dao.getAll();
        }

        List<BackupData> oldData = new ArrayList<>();

        for (BackupData bd : all) {
            EDebug.l(bd.timestamp + "|" + bd.type);
            // Rows of any type older than seven days are deleted one by one during the scan.
            if (System.currentTimeMillis() - bd.timestamp > TimeUnit.DAYS.toMillis(7)) {
                dao.delete(bd);
            } else {
                if (bd.type.contentEquals("logPassive")) {
                    oldData.add(bd);
                }
            }
        }

        // With fewer rows nothing is sent, and the rows wait for a later call. A value of 0 sends
        // an empty array.
        if (oldData.size() >= numberOfSets) {
            JSONArray jsonArray = new JSONArray();
            List<BackupData> data = new ArrayList<>();
            for (int i = 0; i < numberOfSets; i++) {
                try {
                    // A row whose data is not valid JSON is skipped and not added to data. It is
                    // therefore not deleted after a successful send and stays until it is older
                    // than seven days.
                    jsonArray.put(new JSONObject(oldData.get(i).data));
                    data.add(oldData.get(i));
                } catch (JSONException e) {
                    EDebug.l(e);
                }
            }

            boolean success = PassiveWorker.sendLogPM(context, jsonArray.toString());
            if (success) {
                dao.delete(data.toArray(new BackupData[0]));
                EDebug.l("PassiveMeasurements:SENT SUCCESS");
            } else {
                EDebug.l("PassiveMeasurements:SENT FAILED");
            }

            data.clear();
        }
    }
};
