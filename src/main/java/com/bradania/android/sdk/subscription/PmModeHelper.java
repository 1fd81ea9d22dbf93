/*
 * Tracks how many seconds of passive measurement have been collected in the current day-long
 * period, and turns that into a PmMode with two flags. The state is a JSON object with init_time
 * and counter, kept as the single BackupData row of type pm_total_active_time. loadState supplies
 * defaults and restarts the period after 24 hours; saveState replaces the row. refreshMode reads
 * the target times from config and then recomputes the mode, while addCounter adds collected time,
 * saves it and recomputes.
 */
package com.bradania.android.sdk.subscription;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.Room.BackupDataDao;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PmModeHelper {

    private static PmModeHelper instance = null;
    private BackupDataDao dao = null;

    /**
     * Replaced by a new object on every update, so callers keep the PmMode they were handed.
     */
    private volatile PmMode mode = new PmMode();
    /**
     * Targets in seconds for a full day, 1 hour and 12 hours by default. They are static and keep
     * the last values read from config.
     */
    private static long expectedCollectionSec = 1 * 60 * 60;
    private static long maxCollectionSec = 12 * 60 * 60;


    public static PmModeHelper getInstance() {
        if (instance == null) {
            synchronized (PmModeHelper.class) {
                if (instance == null) {
                    instance = new PmModeHelper();
                }
            }
        }
        return instance;
    }

    private PmModeHelper() {}


    /**
     * Missing or unreadable stored data gives defaults of init_time now and counter 0. These
     * defaults are only persisted later, by a caller's save or by the rollover.
     */
    private synchronized JSONObject loadState(Context context) {
        if (dao == null) {
            dao = AppDatabase.getInstance(context).backupDataDao();
        }

        List<BackupData> data = dao.getByType("pm_total_active_time");

        JSONObject pmState = new JSONObject();
        if (data != null && !data.isEmpty()) {
            try {
                pmState = new JSONObject(data.get(0).data);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }

        if (!pmState.has("init_time")) {
            try {
                pmState.put("init_time", System.currentTimeMillis());
            } catch (Exception e) {
                EDebug.l(e);
            }
        }

        if (!pmState.has("counter")) {
            try {
                pmState.put("counter", 0);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }

        long initTimestamp = System.currentTimeMillis();

        try {
            initTimestamp = pmState.getLong("init_time");
        } catch (Exception e) {
            EDebug.l(e);
        }

        // After 24 hours the period restarts. For example, an init_time set 25 hours ago moves to
        // now, the counter goes back to 0, and the reset state is written at once.
        if (initTimestamp + TimeUnit.HOURS.toMillis(24) < System.currentTimeMillis()) {
            try {
                pmState.put("init_time", System.currentTimeMillis());
                pmState.put("counter", 0);
                saveState(context, pmState);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }

        return pmState;
    }


    public synchronized PmMode refreshMode(Context context) {
        Config config = ConfigManager.getConfig(context, null);
        // Config values override the targets only when present; otherwise the previous values
        // stay.
        if (config != null && config.getSettings() != null && config.getSettings().getPassiveMeasurement() != null) {
            if (config.getSettings().getPassiveMeasurement().getExpectedCollectionTime(context) != null) {
                expectedCollectionSec = config.getSettings().getPassiveMeasurement().getExpectedCollectionTime(context);
            }

            if (config.getSettings().getPassiveMeasurement().getMaxCollectionTime(context) != null) {
                maxCollectionSec = config.getSettings().getPassiveMeasurement().getMaxCollectionTime(context);
            }
        }

        JSONObject pmState = loadState(context);
        updateMode(context, pmState);
        return mode;
    }


    public void addCounter(Context context, int value) {
        JSONObject pmState = loadState(context);
        long counter = 0;
        try {
            counter = pmState.getLong("counter");
        } catch (Exception e) {
            EDebug.l(e);
        }

        // value is added as given, so a negative value lowers the counter.
        counter += value;
        try {
            pmState.put("counter", counter);
        } catch (Exception e) {
            EDebug.l(e);
        }

        saveState(context, pmState);
        updateMode(context, pmState);
    }


    private void updateMode(Context context, JSONObject pmState) {
        mode = new PmMode();
        long counter = 0;

        try {
            counter = pmState.getLong("counter");
        } catch (Exception e) {
            EDebug.l(e);
        }

        long timestamp = System.currentTimeMillis();

        try {
            timestamp = pmState.getLong("init_time");
        } catch (Exception e) {
            EDebug.l(e);
        }

        // Fraction of a day since init_time; the extra millisecond keeps it above zero right after
        // a reset. Example: 6 hours in gives 0.25, so with the defaults the expected time is 900 s
        // and the maximum is 10800 s.
        double percentDay = 1.0 * (System.currentTimeMillis() + 1 - timestamp) / TimeUnit.DAYS.toMillis(1);
        double expectedCollectionTimeNow = percentDay * expectedCollectionSec;
        double maxCollectionTimeNow = percentDay * maxCollectionSec;


        String msg = "setNewMode(): percentDay = " + percentDay
                + " | expectedCollectionTimeNow = " + expectedCollectionTimeNow
                + " | collectedTimeSec = " + counter
                + " | maxCollectionTimeNow = " + maxCollectionTimeNow
                + " | initTimestamp: " + timestamp
                + " | EXPECTED_COLLECTION_TIME_SEC: " + expectedCollectionSec
                + " | MAX_COLLECTION_TIME_SEC: " + maxCollectionSec;
        EDebug.l("PMModeHelper::" + msg);
        DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.PM_MODE_PROGRESS, msg);


        Boolean charging = CommonUtils.isCharging(context);
        // expectedReached is false only when the device is not known to be charging and the
        // counter is at least the expected time. For example, counter 1000 at 6 hours while not
        // charging gives false, while charging always gives true.
        if ((charging == null || !charging) && !(counter < expectedCollectionTimeNow)) {
            mode.expectedReached = false;
        } else {
            mode.expectedReached = true;
        }

        // maxReached ignores charging: it is true once the counter reaches the pro-rated maximum,
        // e.g. 10800 at 6 hours with the defaults.
        if (counter >= maxCollectionTimeNow) {
            mode.maxReached = true;
        } else {
            mode.maxReached = false;
        }
    }


    private synchronized void saveState(Context context, JSONObject pmState) {
        if (dao == null) {
            dao = AppDatabase.getInstance(context).backupDataDao();
        }

        BackupData backupData = new BackupData();
        backupData.data = pmState.toString();
        backupData.type = "pm_total_active_time";
        backupData.timestamp = System.currentTimeMillis();

        // Deleting all rows of this type before inserting keeps a single state row for loadState
        // to read.
        dao.deleteByType("pm_total_active_time");
        dao.insert(backupData);
    }
}
