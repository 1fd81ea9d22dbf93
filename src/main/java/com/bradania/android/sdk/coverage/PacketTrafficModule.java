/*
 * Counts, per subscription id, how often each packet-data connection state is seen and, while
 * connected, which band the download and upload scores from SignalInfoProvider fall into. start()
 * copies the location and posts one sampling pass per call onto a private HandlerThread. That pass
 * updates the counters map while holding the module's monitor, the same lock that reset(),
 * fillJsonResult(), getResult() and hasValidResult() take on the caller's side. fillJsonResult()
 * merges non-zero counts into the caller's JSON object and clears the timestamps but keeps the
 * counters, which only reset() empties. stop() quits the worker thread, and a later start()
 * creates a new one once the old thread has terminated.
 */
package com.bradania.android.sdk.coverage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.job.SignalInfoProvider;
import com.bradania.android.sdk.subscription.BlockCollector;

import java.util.HashMap;

import org.json.JSONObject;

public class PacketTrafficModule implements BlockCollector {
    /**
     * Per-subscription tallies. For each sample, at most one ps* field increments, and only when
     * dataState matches one of the five TelephonyManager data constants. The dl* and ul* fields
     * move only while connected and only for non-negative scores.
     */
    public class PacketTrafficCounters implements CallBlockStatsSource{
        int dlExcel = 0;
        int dlGood = 0;
        int dlMod = 0;
        int dlPoor = 0;

        int ulExcel = 0;
        int ulGood = 0;
        int ulMod = 0;
        int ulPoor = 0;

        int psConnected = 0;
        int psConnecting = 0;
        int psDisconnected = 0;
        int psSuspended = 0;
        int psUnknown = 0;

        private PacketTrafficCounters() {}

        @Override
        public boolean hasCounts() {
            // Adds all thirteen fields, so a single counted sample of any kind is enough to make
            // this true.
            return dlExcel + dlGood + dlMod + dlPoor +
                    ulExcel + ulGood + ulMod + ulPoor +
                    psConnected + psConnecting + psDisconnected + psSuspended + psUnknown > 0;
        }
    }

    private Context context;

    private HandlerThread thread;
    private Location location = null;

    /**
     * -1 means no sampling pass has run since the last reset() or report. The worker thread writes
     * these fields outside the lock, so they are volatile.
     */
    private volatile long startTimestamp = -1;
    private volatile long finishTimestamp = -1;
    
    /**
     * Keyed by subscription id; filled on the worker thread and read and cleared from the caller's
     * thread, both under the module's lock.
     */
    private HashMap<Integer, PacketTrafficCounters> counters = new HashMap<>();

    private SignalInfoProvider signalInfo;

    public PacketTrafficModule(Context context) {
        // Keeps the application context rather than whatever context the caller passed in.
        this.context = context.getApplicationContext();

        reset();
    }

    @Override
    public String getName() {
        return "PacketTrafficAndQuality";
    }

    @Override
    public void stop() {
        // quit() stops the looper, and any sampling passes still queued are dropped without
        // running.
        if(thread != null) thread.quit();
    }

    @Override
    public synchronized void reset() {
        startTimestamp = -1;
        finishTimestamp = -1;

        counters.clear();
    }

    @Override
    public void start(Location location, final PhoneState... pState) {
        // Guards only against an explicit null array. An empty array still posts a pass, which
        // sets startTimestamp but counts nothing.
        if(pState == null) {
            EDebug.l("@ PacketTrafficAndQualityModule::start(): pState == null");
            return;
        }

        // A new worker is needed on first use and after a previous stop() has let the old thread
        // finish.
        if(thread == null || thread.getState() == Thread.State.TERMINATED){
            thread = new HandlerThread("PacketTrafficAndQuality");
            thread.start();
        }

        // A null location keeps the previously stored copy, so once set, the location survives
        // later calls without one.
        if (location != null) {
            this.location = new Location(location);
        }

        // getLooper() waits until the freshly started thread has its looper ready, so posting
        // right after thread.start() is valid.
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    signalInfo = SignalInfoProvider.getInstance();

                    // The first pass after reset() or fillJsonResult() marks the start. Later
                    // passes leave it alone, so it spans the whole accumulation window.
                    if(startTimestamp == -1) {
                        startTimestamp = System.currentTimeMillis();
                    }

                    // The caller-side readers hold the same monitor, so they never see the map
                    // half-updated.
                    synchronized (PacketTrafficModule.this) {
                    // Inside the anonymous class, the loop variable may reuse the captured array's
                    // name. The expression after the colon still refers to the array, and the body
                    // refers to each element.
                    for (PhoneState pState : pState) {
                        // A missing or null entry gets fresh counters. Two states with the same
                        // subscription id in one call both count into that one entry.
                        if (counters.containsKey(pState.subscriptionId) && counters.get(pState.subscriptionId) != null) {

                        } else {
                            counters.put(pState.subscriptionId, new PacketTrafficCounters());
                        }

                        PacketTrafficCounters ctr = counters.get(pState.subscriptionId);

                        // These comparisons are exclusive, so a dataState outside the five
                        // constants creates the entry but increments nothing.
                        if (pState.dataState == TelephonyManager.DATA_CONNECTED) ctr.psConnected++;
                        if (pState.dataState == TelephonyManager.DATA_CONNECTING) ctr.psConnecting++;
                        if (pState.dataState == TelephonyManager.DATA_DISCONNECTED) ctr.psDisconnected++;
                        if (pState.dataState == TelephonyManager.DATA_SUSPENDED) ctr.psSuspended++;
                        if (pState.dataState == TelephonyManager.DATA_UNKNOWN) ctr.psUnknown++;

                        // Quality is sampled only while the data connection is up. Otherwise only
                        // the ps* counters change for this sample.
                        if (pState.dataState == TelephonyManager.DATA_CONNECTED) {


                            // Bands: 5 and above is excellent, 3 up to 5 is good, 1 up to 3 is
                            // moderate, and 0 up to 1 is poor. For example, 4.2 counts as dlGood
                            // and 0.5 as dlPoor. A negative score such as -1, or NaN, fails the >=
                            // 0 test and is not counted.
                            double dVal = signalInfo.getDownloadScore();
                            if (dVal >= 0) {
                                if (dVal >= 5) {
                                    ctr.dlExcel++;
                                } else
                                if (dVal >= 3) {
                                    ctr.dlGood++;
                                } else
                                if (dVal >= 1) {
                                    ctr.dlMod++;
                                } else {
                                    ctr.dlPoor++;
                                }
                            }

                            // Upload uses the same bands as download. For example, 5.0 counts as
                            // ulExcel.
                            double uVal = signalInfo.getUploadScore();
                            if (uVal >= 0) {
                                if (uVal >= 5) {
                                    ctr.ulExcel++;
                                } else
                                if (uVal >= 3) {
                                    ctr.ulGood++;
                                } else
                                if (uVal >= 1) {
                                    ctr.ulMod++;
                                } else {
                                    ctr.ulPoor++;
                                }
                            }
                        }
                    }
                    }
                } catch (Exception ex) {
                    // The exception is logged and the rest of the pass is abandoned. Counts
                    // already made for earlier states in this pass are kept.
                    EDebug.l(ex);
                }
            }
        });
    }

    @Override
    public synchronized void fillJsonResult(JSONObject jObj, boolean includeGpsData, boolean includeBaseData) {
        EDebug.l("PacketTrafficAndQualityModule::getJsonResult()");

        // Without a valid result, the caller's object and both timestamps are left exactly as they
        // were.
        if(!hasValidResult()) {
            EDebug.l("PacketTrafficAndQualityModule::getJsonResult: INVALID result");
            return;
        }

        // The finish time is the moment of reporting, not the time of the last sample.
        finishTimestamp = System.currentTimeMillis();

        try {
            for (Integer subId : counters.keySet()) {
                PacketTrafficCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                // An existing per-subscription object is reused, so these keys are merged with
                // whatever the caller already put there. If that value is not a JSONObject, the
                // cast throws and the remaining subscriptions are skipped.
                if(!jObj.has("subId_" + subId)) jObj.put("subId_" + subId, new JSONObject());
                JSONObject jSubIdObj = (JSONObject)jObj.get("subId_" + subId);

                // Zero counts are omitted, keeping the merged object sparse.
                if (ctr.dlExcel != 0) jSubIdObj.put("DL_MIP_Excel", ctr.dlExcel);
                if (ctr.dlGood != 0) jSubIdObj.put("DL_MIP_Good", ctr.dlGood);
                if (ctr.dlMod != 0) jSubIdObj.put("DL_MIP_Mod", ctr.dlMod);
                if (ctr.dlPoor != 0) jSubIdObj.put("DL_MIP_Poor", ctr.dlPoor);

                if (ctr.ulExcel != 0) jSubIdObj.put("UL_MIP_Excel", ctr.ulExcel);
                if (ctr.ulGood != 0) jSubIdObj.put("UL_MIP_Good", ctr.ulGood);
                if (ctr.ulMod != 0) jSubIdObj.put("UL_MIP_Mod", ctr.ulMod);
                if (ctr.ulPoor != 0) jSubIdObj.put("UL_MIP_Poor", ctr.ulPoor);

                if (ctr.psConnected != 0) jSubIdObj.put("PS_Connected", ctr.psConnected);
                if (ctr.psConnecting != 0) jSubIdObj.put("PS_Connecting", ctr.psConnecting);
                if (ctr.psDisconnected != 0) jSubIdObj.put("PS_Disconnected", ctr.psDisconnected);
                if (ctr.psSuspended != 0) jSubIdObj.put("PS_Suspended", ctr.psSuspended);
                if (ctr.psUnknown != 0) jSubIdObj.put("PS_Unknown", ctr.psUnknown);

                // Every subscription receives the same start and finish pair, because the
                // timestamps are module-wide.
                if(includeBaseData) {
                    jSubIdObj.put("StartTimestamp", startTimestamp);
                    jSubIdObj.put("FinishTimestamp", finishTimestamp);
                }
                // The one stored location is written for every subscription.
                if(includeGpsData)  jSubIdObj.put("Location", LocationUtils.toJson(location));
            }
        } catch (Exception ex) {
            EDebug.l(ex);
        }

        // Only the timestamps restart. The counters keep accumulating across reports until reset()
        // is called.
        startTimestamp = -1;
        finishTimestamp = -1;
    }

    @Override
    public synchronized Object getResult(int type) {
        // Type 0 gives sparse JSON text, type 1 gives a map of string values, and type 2 gives
        // JSON text with every counter including zeros. Any other type returns null.
        if(type == 0)
            return toJsonString();
        if(type == 1)
            return toMap();
        if(type == 2)
            return toJsonStringAll();

        return null;
    }

    /**
     * Runs under getResult's lock. If any put fails, null is returned instead of a partial
     * document.
     */
    private String toJsonStringAll() {
        JSONObject jObj = new JSONObject();
        String jsonStr = null;

        try {
            for (Integer subId : counters.keySet()) {
                PacketTrafficCounters ctr = counters.get(subId);
                if (ctr == null) continue;

                JSONObject jSubIdObj = new JSONObject();


                jSubIdObj.put("DL_MIP_Excel", ctr.dlExcel);
                jSubIdObj.put("DL_MIP_Good", ctr.dlGood);
                jSubIdObj.put("DL_MIP_Mod", ctr.dlMod);
                jSubIdObj.put("DL_MIP_Poor", ctr.dlPoor);

                jSubIdObj.put("UL_MIP_Excel", ctr.ulExcel);
                jSubIdObj.put("UL_MIP_Good", ctr.ulGood);
                jSubIdObj.put("UL_MIP_Mod", ctr.ulMod);
                jSubIdObj.put("UL_MIP_Poor", ctr.ulPoor);

                jSubIdObj.put("PS_Connected", ctr.psConnected);
                jSubIdObj.put("PS_Connecting", ctr.psConnecting);
                jSubIdObj.put("PS_Disconnected", ctr.psDisconnected);
                jSubIdObj.put("PS_Suspended", ctr.psSuspended);
                jSubIdObj.put("PS_Unknown", ctr.psUnknown);

                jObj.put("subId_" + subId.toString(), jSubIdObj);
            }
        }
        catch (Exception ex)
        {
            jObj = null;
        }

        return jObj != null ? jObj.toString() : jsonStr;
    }

    /**
     * Each subscription maps to its own map of decimal strings with zero counts left out. If an
     * error occurs, the entries built so far are returned.
     */
    private HashMap<String, Object> toMap() {
        HashMap<String, Object> jObj = new HashMap<>();

        try {
            for (Integer subId : counters.keySet()) {
                PacketTrafficCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                HashMap<String, String> jSubIdObj = new HashMap<>();

                if (ctr.dlExcel != 0) jSubIdObj.put("DL_MIP_Excel", String.valueOf(ctr.dlExcel));
                if (ctr.dlGood != 0) jSubIdObj.put("DL_MIP_Good", String.valueOf(ctr.dlGood));
                if (ctr.dlMod != 0) jSubIdObj.put("DL_MIP_Mod", String.valueOf(ctr.dlMod));
                if (ctr.dlPoor != 0) jSubIdObj.put("DL_MIP_Poor", String.valueOf(ctr.dlPoor));

                if (ctr.ulExcel != 0) jSubIdObj.put("UL_MIP_Excel", String.valueOf(ctr.ulExcel));
                if (ctr.ulGood != 0) jSubIdObj.put("UL_MIP_Good", String.valueOf(ctr.ulGood));
                if (ctr.ulMod != 0) jSubIdObj.put("UL_MIP_Mod", String.valueOf(ctr.ulMod));
                if (ctr.ulPoor != 0) jSubIdObj.put("UL_MIP_Poor", String.valueOf(ctr.ulPoor));

                if (ctr.psConnected != 0) jSubIdObj.put("PS_Connected", String.valueOf(ctr.psConnected));
                if (ctr.psConnecting != 0) jSubIdObj.put("PS_Connecting", String.valueOf(ctr.psConnecting));
                if (ctr.psDisconnected != 0) jSubIdObj.put("PS_Disconnected", String.valueOf(ctr.psDisconnected));
                if (ctr.psSuspended != 0) jSubIdObj.put("PS_Suspended", String.valueOf(ctr.psSuspended));
                if (ctr.psUnknown != 0) jSubIdObj.put("PS_Unknown", String.valueOf(ctr.psUnknown));

                jObj.put("subId_" + subId.toString(), jSubIdObj);
           }
        } catch (Exception ex) {
            EDebug.l(ex);
        }

        return jObj;
    }

    /**
     * A subscription whose counters are all zero still appears, as an empty object. If an error
     * occurs, null is returned.
     */
    private String toJsonString() {
        JSONObject jObj = new JSONObject();
        String jsonStr = null;

        try {
            for (Integer subId : counters.keySet()) {
                PacketTrafficCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                JSONObject jSubIdObj = new JSONObject();

                if (ctr.dlExcel != 0) jSubIdObj.put("DL_MIP_Excel", ctr.dlExcel);
                if (ctr.dlGood != 0) jSubIdObj.put("DL_MIP_Good", ctr.dlGood);
                if (ctr.dlMod != 0) jSubIdObj.put("DL_MIP_Mod", ctr.dlMod);
                if (ctr.dlPoor != 0) jSubIdObj.put("DL_MIP_Poor", ctr.dlPoor);

                if (ctr.ulExcel != 0) jSubIdObj.put("UL_MIP_Excel", ctr.ulExcel);
                if (ctr.ulGood != 0) jSubIdObj.put("UL_MIP_Good", ctr.ulGood);
                if (ctr.ulMod != 0) jSubIdObj.put("UL_MIP_Mod", ctr.ulMod);
                if (ctr.ulPoor != 0) jSubIdObj.put("UL_MIP_Poor", ctr.ulPoor);

                if (ctr.psConnected != 0) jSubIdObj.put("PS_Connected", ctr.psConnected);
                if (ctr.psConnecting != 0) jSubIdObj.put("PS_Connecting", ctr.psConnecting);
                if (ctr.psDisconnected != 0) jSubIdObj.put("PS_Disconnected", ctr.psDisconnected);
                if (ctr.psSuspended != 0) jSubIdObj.put("PS_Suspended", ctr.psSuspended);
                if (ctr.psUnknown != 0) jSubIdObj.put("PS_Unknown", ctr.psUnknown);

                jObj.put("subId_" + subId.toString(), jSubIdObj);
            }
        } catch (Exception ex) {
            jObj = null;
        }

        return jObj != null ? jObj.toString() : jsonStr;
    }

    @Override
    public synchronized boolean hasValidResult() {
        for (Integer subId : counters.keySet()) {
            PacketTrafficCounters ctr = counters.get(subId);
            if(ctr == null) continue;

            // Both conditions are required: some counted sample and a stored location. A module
            // that never received a location therefore never reports.
            if(ctr.hasCounts() && location != null) return true;
        }
        return false;
    }

    @Override
    public Location getLocation() {
        // Returns the module's own copy without taking the lock.
        return location;
    }
}
