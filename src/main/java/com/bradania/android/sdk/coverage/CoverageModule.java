/*
 * Collects cellular service-state samples for each subscription and turns them into
 * per-subscription counters and result payloads. start() posts each batch of PhoneState samples to
 * a background HandlerThread, which adds one tick to the matching state counter in a CoverageState
 * kept per subscription id and counts entries into out-of-service. The map is shared between that
 * thread and the result methods, so every access to it holds the instance monitor. fillJsonResult
 * writes only when hasValidResult holds, while getResult formats the counters as they stand.
 * reset() clears counters and timestamps, stop() ends the thread, and a later start() builds a new
 * one.
 */
package com.bradania.android.sdk.coverage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.ServiceState;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.subscription.BlockCollector;

import java.util.HashMap;

import org.json.JSONObject;

public class CoverageModule implements BlockCollector {
    private Context context;
    /**
     * Copy of the most recent non-null location given to start(); a null location in a later call
     * keeps the old one, and hasValidResult needs it set.
     */
    private Location lastLocation = null;

    private HandlerThread handlerThread;

    /**
     * The value -1 means no sampling window has started; volatile because the handler thread
     * writes it outside the monitor.
     */
    private volatile long startTimestamp = -1;
    private volatile long finishTimestamp = -1;

    /**
     * Keyed by subscription id; each value gathers the counters for that subscription.
     */
    private HashMap<Integer, CoverageState> stateMap = new HashMap<>();

    public CoverageModule(Context context) {
        // Keeping the application context avoids holding a shorter-lived context such as an
        // Activity.
        this.context = context.getApplicationContext();

        reset();
    }

    @Override
    public synchronized void fillJsonResult(JSONObject json, boolean locationFunction, boolean timestampFunction){
        EDebug.l("CoverageModule::getJsonResult()");
        if (!hasValidResult()) {
            EDebug.l("CoverageModule::getJsonResult: INVALID result");
            return;
        }
        // The window closes at the moment of reporting, so FinishTimestamp is the time of this
        // call, not of the last sample.
        finishTimestamp = System.currentTimeMillis();
            try {
                for(Integer subId : stateMap.keySet()) {
                    CoverageState cCoverageState = stateMap.get(subId);
                    if (cCoverageState == null) continue;
                    if(!json.has("subId_"+subId)) {
                        json.put("subId_"+subId, new JSONObject());
                    }
                    JSONObject result = (JSONObject) json.get("subId_"+subId);
                    if (cCoverageState.outOfServiceCount != 0)
                        result.put("out_of_serv_state_num", cCoverageState.outOfServiceCount);
                    if (cCoverageState.outOfServiceTime != 0)
                        result.put("out_of_serv_state_tim", cCoverageState.outOfServiceTime);
                    if (cCoverageState.inServiceTime != 0)
                        result.put("in_serv_state_tim", cCoverageState.inServiceTime);
                    if (cCoverageState.emergencyOnlyTime != 0)
                        result.put("emerg_only_state_tim", cCoverageState.emergencyOnlyTime);
                    if (cCoverageState.powerOffTime != 0)
                        result.put("power_off_state_tim", cCoverageState.powerOffTime);
                    if (timestampFunction) {
                        result.put("StartTimestamp", startTimestamp);
                        result.put("FinishTimestamp", finishTimestamp);
                    }
                    if (locationFunction)
                        result.put("Location", LocationUtils.toJson(lastLocation));
                }
            } catch (Exception e) {
                EDebug.l(e);
            }
            // Clean-up.
            startTimestamp = -1;
            finishTimestamp = -1;
    }

    @Override
    public synchronized boolean hasValidResult() {
        // Valid once any subscription has a nonzero counter and a location is known. A
        // subscription that has only reported the unknown state gets an entry but no counts, so on
        // its own it is not valid.
        boolean validResult = false;
        for(Integer subId : stateMap.keySet()) {
            CallBlockStatsSource clc = stateMap.get(subId);
            if (clc == null) continue;
            if (!clc.hasCounts())
                continue;
            validResult = true;
            break;
        }
        return validResult && (lastLocation != null);
    }


    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public String getName() {
        return "Coverage";
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void start(Location loc, final PhoneState... states) {
        // A null array returns before the location is updated.
        if (states == null) {
            EDebug.l("@ CoverageModule::start(): pState == null");
            return;
        }
        // Copied so later changes the caller makes to its Location don't reach the stored value.
        if (loc != null)
            lastLocation = new Location(loc);

        // After stop() the thread has quit, so a later start makes a new one. The first start
        // also creates it here.
        if (handlerThread == null || handlerThread.getState() == Thread.State.TERMINATED) {
            handlerThread = new HandlerThread("Coverage");
            handlerThread.start();
        }

        // Posts run in order on the single looper thread, so samples are counted in the order
        // start() was called.
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fill-up.
                    if (startTimestamp == -1)
                        startTimestamp = System.currentTimeMillis();

                    // Locking here keeps result and reset methods from seeing a map that is only
                    // partly updated.
                    synchronized (CoverageModule.this) {
                    for (PhoneState pState : states) {
                        // An entry is created even for an unknown state, so the subscription
                        // appears in results with zero counts.
                        if (!stateMap.containsKey(pState.subscriptionId) || stateMap.get(pState.subscriptionId) == null)
                            stateMap.put(pState.subscriptionId, new CoverageState());

                        CoverageState cCoverageState = stateMap.get(pState.subscriptionId);
                        cCoverageState.currentState = pState.serviceState;

                        // Integer.MAX_VALUE marks an unknown service state.
                        if (pState.serviceState == Integer.MAX_VALUE)
                            continue;
                        // previousState starts at 0, the value of STATE_IN_SERVICE, so a first
                        // out-of-service sample counts as an entry. Unknown samples skip the
                        // update of previousState. For IN, OUT, OUT, IN, OUT the count is 2 and
                        // outOfServiceTime is 3; for OUT, unknown, OUT the count stays 1.
                        if ((cCoverageState.previousState != pState.serviceState) && (pState.serviceState == ServiceState.STATE_OUT_OF_SERVICE))
                            cCoverageState.outOfServiceCount++;

                        // Each sample adds exactly one, so the time counters count samples, not
                        // milliseconds; other state values fall through and add nothing.
                        switch (pState.serviceState) {
                            case ServiceState.STATE_IN_SERVICE:
                                cCoverageState.inServiceTime++;
                                break;
                            case ServiceState.STATE_OUT_OF_SERVICE:
                                cCoverageState.outOfServiceTime++;
                                break;
                            case ServiceState.STATE_EMERGENCY_ONLY:
                                cCoverageState.emergencyOnlyTime++;
                                break;
                            case ServiceState.STATE_POWER_OFF:
                                cCoverageState.powerOffTime++;
                                break;
                        }

                        cCoverageState.previousState = pState.serviceState;
                    }
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        });
    }

    @Override
    public synchronized Object getResult(int resultType) {
        switch (resultType) {
            case 0:
                return getCompactJsonString();
            case 1:
                return getMapResult();
            case 2:
                return getJsonString();
        }
        return null;
    }

    /**
     * Writes all five counters even when they are zero; any JSON error makes the whole result
     * null.
     */
    private String getJsonString() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            for(Integer subId : stateMap.keySet()) {
                CoverageState cCoverageState = stateMap.get(subId);
                if (cCoverageState == null) continue;
                JSONObject subResult = new JSONObject();
                subResult.put("out_of_serv_state_num", cCoverageState.outOfServiceCount);
                subResult.put("out_of_serv_state_tim", cCoverageState.outOfServiceTime);
                subResult.put("in_serv_state_tim", cCoverageState.inServiceTime);
                subResult.put("emerg_only_state_tim", cCoverageState.emergencyOnlyTime);
                subResult.put("power_off_state_tim", cCoverageState.powerOffTime);
                result.put("subId_"+subId.toString(), subResult);
            }
        } catch (Exception e) {
            result = null;
        }
        return (result == null ? null : result.toString());
    }

    /**
     * Values are strings, and a subscription whose counters are all zero still gets an empty inner
     * map.
     */
    private HashMap<String, Object> getMapResult() {
        HashMap<String, Object> ret = new HashMap<>();
        try {
            for(Integer subId : stateMap.keySet()) {
                CoverageState cCoverageState = stateMap.get(subId);
                if (cCoverageState == null) continue;

                HashMap<String,String> retBySubId = new HashMap<>();
                if (cCoverageState.outOfServiceCount != 0)
                    retBySubId.put("out_of_serv_state_num",String.valueOf(cCoverageState.outOfServiceCount));
                if (cCoverageState.outOfServiceTime != 0)
                    retBySubId.put("out_of_serv_state_tim",String.valueOf(cCoverageState.outOfServiceTime));
                if (cCoverageState.inServiceTime != 0)
                    retBySubId.put("in_serv_state_tim",String.valueOf(cCoverageState.inServiceTime));
                if (cCoverageState.emergencyOnlyTime != 0)
                    retBySubId.put("emerg_only_state_tim",String.valueOf(cCoverageState.emergencyOnlyTime));
                if (cCoverageState.powerOffTime != 0)
                    retBySubId.put("power_off_state_tim",String.valueOf(cCoverageState.powerOffTime));
                ret.put("subId_"+subId.toString(),retBySubId);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        return ret;
    }

    /**
     * Leaves out zero counters, so a subscription with no counts appears as an empty object under
     * its key.
     */
    private String getCompactJsonString() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            for(Integer subId : stateMap.keySet()) {
                CoverageState cCoverageState = stateMap.get(subId);
                if (cCoverageState == null) continue;
                JSONObject subResult = new JSONObject();
                if (cCoverageState.outOfServiceCount != 0)
                    subResult.put("out_of_serv_state_num", cCoverageState.outOfServiceCount);
                if (cCoverageState.outOfServiceTime != 0)
                    subResult.put("out_of_serv_state_tim", cCoverageState.outOfServiceTime);
                if (cCoverageState.inServiceTime != 0)
                    subResult.put("in_serv_state_tim", cCoverageState.inServiceTime);
                if (cCoverageState.emergencyOnlyTime != 0)
                    subResult.put("emerg_only_state_tim", cCoverageState.emergencyOnlyTime);
                if (cCoverageState.powerOffTime != 0)
                    subResult.put("power_off_state_tim", cCoverageState.powerOffTime);
                result.put("subId_"+subId.toString(), subResult);
            }
        } catch (Exception e) {
            result = null;
        }
        return (result == null ? null : result.toString());
    }

    @Override
    public void stop() {

        if (handlerThread != null)
            handlerThread.quit();
    }

    @Override
    public synchronized void reset() {
        startTimestamp = -1;
        finishTimestamp = -1;
        stateMap.clear();
    }

    /**
     * Non-static, so each instance is tied to its CoverageModule; only the outer class can create
     * one through the private constructor.
     */
    public class CoverageState implements CallBlockStatsSource {
        int outOfServiceCount;
        int outOfServiceTime;
        int inServiceTime;
        int emergencyOnlyTime;
        int powerOffTime;

        int currentState;
        /**
         * Holds the last known (non-unknown) state and is used to detect a new entry into
         * out-of-service.
         */
        int previousState;

        private CoverageState() {}

        @Override
        public boolean hasCounts() {
            // All counters only grow from zero, so a positive sum means at least one was counted.
            return (outOfServiceCount + outOfServiceTime + inServiceTime + emergencyOnlyTime + powerOffTime) > 0;
        }
    }
}
