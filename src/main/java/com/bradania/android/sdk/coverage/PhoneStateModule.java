/*
 * Counts, per subscription id, how many samples fall into each combination of call activity and
 * data connection: idle, call only, data session only, or both. start() copies the location and
 * posts one pass per call onto a private HandlerThread, which classifies each PhoneState while
 * holding the module's monitor. reset(), fillJsonResult(), hasValidResult() and the private
 * serializers take the same lock. A result counts as valid with counts alone, without a location.
 * fillJsonResult() merges non-zero counts into the caller's per-subscription objects and clears
 * the timestamps, while the counters persist until reset().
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
import com.bradania.android.sdk.subscription.BlockCollector;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneStateModule implements BlockCollector {
    private Context context;

    private HandlerThread thread;
    private Location location = null;

    /**
     * Keyed by subscription id; filled on the worker thread and read or cleared from the caller's
     * thread, always while holding this module's lock.
     */
    private HashMap<Integer, PhoneStateCounters> counters = new HashMap<>();

    /**
     * -1 marks that no pass has run since the last reset() or report. The worker writes these
     * outside the lock, so they are volatile.
     */
    private volatile long startTimestamp = -1;
    private volatile long finishTimestamp = -1;

    public PhoneStateModule(Context context) {
        this.context = context.getApplicationContext();

        reset();
    }

    @Override
    public String getName() {
        return "PhoneState";
    }

    @Override
    public void stop() {
        // Queued passes that have not yet run are dropped when the looper quits.
        if(thread != null) thread.quit();
    }

    @Override
    public synchronized void reset() {
        counters.clear();

        startTimestamp = -1;
        finishTimestamp = -1;
    }

    @Override
    public void start(Location location, final PhoneState... pState) {
        // Only an explicit null array is rejected. An empty array still posts a pass that sets
        // startTimestamp.
        if(pState == null) {
            EDebug.l("@ PhoneState::start(): pState == null");
            return;
        }

        if(thread == null || thread.getState() == Thread.State.TERMINATED){
            thread = new HandlerThread("PhoneState");
            thread.start();
        }

        // A null argument keeps the previously stored location.
        if (location != null) {
            this.location = new Location(location);
        }

        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only the first pass of each window sets the start time.
                    if(startTimestamp == -1) {
                        startTimestamp = System.currentTimeMillis();
                    }

                    synchronized (PhoneStateModule.this) {
                    for (PhoneState pState : pState) {
                        // A missing or null entry gets fresh counters. Repeated subscription ids
                        // within one call add to the same entry.
                        if (counters.containsKey(pState.subscriptionId) && counters.get(pState.subscriptionId) != null) {

                        } else {
                            counters.put(pState.subscriptionId, new PhoneStateCounters());
                        }

                        PhoneStateCounters ctr = counters.get(pState.subscriptionId);

                        // Integer.MAX_VALUE means the value is not set, so the other field is used
                        // instead. For example, telephonyCallState MAX_VALUE with callState
                        // OFFHOOK yields OFFHOOK.
                        int telephonyCallState = pState.telephonyCallState == Integer.MAX_VALUE ?
                                pState.callState :
                                pState.telephonyCallState;

                        // The same fallback applies to data: dataState MAX_VALUE falls back to
                        // dataConnectionState.
                        int dataConnectionState = pState.dataState ==
                                Integer.MAX_VALUE ? pState.dataConnectionState : pState.dataState;

                        // The default subscription is looked up for each state. When it is null,
                        // the off-hook rewrite below is skipped.
                        Integer subId = SubscriptionHelper.getInstance().getDefaultSubId();

                        // an off-hook call on another subscription does not count as a call here
                        if(subId != null && subId != pState.subscriptionId
                                && telephonyCallState == TelephonyManager.CALL_STATE_OFFHOOK) telephonyCallState = TelephonyManager.CALL_STATE_IDLE;

                        // If either value is still MAX_VALUE after the fallback, the sample is
                        // dropped. The entry created above then stays at zero.
                        if (telephonyCallState != Integer.MAX_VALUE && dataConnectionState != Integer.MAX_VALUE) {
                            // Any non-idle call state, ringing included, counts as a call. Only
                            // DATA_CONNECTED counts as a session, so a state that is connecting
                            // with no call goes to stateIdle.
                            boolean isCall = telephonyCallState != TelephonyManager.CALL_STATE_IDLE;
                            boolean isSession = dataConnectionState == TelephonyManager.DATA_CONNECTED;

                            // The four conditions are mutually exclusive, so exactly one counter
                            // rises for each accepted sample.
                            if (!isCall && !isSession) ctr.stateIdle++;                 //idle
                            if (isCall && !isSession) ctr.stateCall++;                  //call
                            if (!isCall && isSession) ctr.stateSession++;               //session
                            if (isCall && isSession) ctr.stateCallAndSession++;         //call and session

                        }
                    }
                    }

                } catch (Exception ex) {
                    // Logged only. States already counted earlier in this pass remain counted.
                    EDebug.l(ex);
                }
            }
        });
    }

    @Override
    public synchronized void fillJsonResult(JSONObject jObj, boolean includeGpsData, boolean includeBaseData) {
        EDebug.l("PhoneState::getJsonResult()");
        // An invalid result leaves the caller's object and both timestamps untouched.
        if(!hasValidResult()) {
            EDebug.l("PhoneState::getJsonResult: INVALID result");
            return;
        }

        finishTimestamp = System.currentTimeMillis();

        try {
            for (Integer subId : counters.keySet()) {
                PhoneStateCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                // The per-subscription object is shared with other writers of the same key. A
                // non-JSONObject value there makes the cast throw, which skips the remaining
                // subscriptions.
                if(!jObj.has("subId_" + subId)) jObj.put("subId_" + subId, new JSONObject());
                JSONObject jSubIdObj = (JSONObject)jObj.get("subId_" + subId);

                if (ctr.stateIdle != 0) jSubIdObj.put("state_idle", ctr.stateIdle);
                if (ctr.stateCall != 0) jSubIdObj.put("state_call", ctr.stateCall);
                if (ctr.stateSession != 0) jSubIdObj.put("state_session", ctr.stateSession);
                if (ctr.stateCallAndSession != 0) jSubIdObj.put("state_call_and_session", ctr.stateCallAndSession);

                // Both timestamps are module-wide, so every subscription receives the same pair.
                if(includeBaseData) {
                    jSubIdObj.put("StartTimestamp", startTimestamp);
                    jSubIdObj.put("FinishTimestamp", finishTimestamp);
                }
                if (includeGpsData) jSubIdObj.put("Location", LocationUtils.toJson(location));
            }
        } catch (Exception ex) {
            EDebug.l(ex);
        }

        // Clearing only the timestamps starts a new time window while the counts carry over.
        startTimestamp = -1;
        finishTimestamp = -1;
    }

    @Override
    public Object getResult(int type) {
        if(type == 0)
            return toJsonString();
        if(type == 1)
            return toMap();
        if(type == 2)
            return toJsonStringAll();

        return null;
    }

    /**
     * Writes all four counters, zeros included. Any failure returns null rather than partial JSON.
     */
    private synchronized String toJsonStringAll() {
        JSONObject jObj = new JSONObject();
        String jsonStr = null;

        try {
            for (Integer subId : counters.keySet()) {
                PhoneStateCounters ctr = counters.get(subId);
                if (ctr == null) continue;

                JSONObject jSubIdObj = new JSONObject();

                jSubIdObj.put("state_idle", ctr.stateIdle);
                jSubIdObj.put("state_call", ctr.stateCall);
                jSubIdObj.put("state_session", ctr.stateSession);
                jSubIdObj.put("state_call_and_session", ctr.stateCallAndSession);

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
     * Zero counts are omitted and values are strings. If an error occurs, the entries built so far
     * are returned.
     */
    private synchronized HashMap<String, Object> toMap() {
        HashMap<String, Object> jObj = new HashMap<>();

        try {
            for (Integer subId : counters.keySet()) {
                PhoneStateCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                HashMap<String, String> jSubIdObj = new HashMap<>();

                if (ctr.stateIdle != 0) jSubIdObj.put("state_idle", String.valueOf(ctr.stateIdle));
                if (ctr.stateCall != 0) jSubIdObj.put("state_call", String.valueOf(ctr.stateCall));
                if (ctr.stateSession != 0) jSubIdObj.put("state_session", String.valueOf(ctr.stateSession));
                if (ctr.stateCallAndSession != 0) jSubIdObj.put("state_call_and_session", String.valueOf(ctr.stateCallAndSession));

                jObj.put("subId_" + subId.toString(), jSubIdObj);
            }
        } catch (Exception ex) {
            EDebug.l(ex);
        }

        return jObj;
    }
	
    /**
     * A subscription with all counters at zero still appears as an empty object.
     */
    private synchronized String toJsonString() {
        JSONObject jObj = new JSONObject();
        String jsonStr = null;

        try {
            for (Integer subId : counters.keySet()) {
                PhoneStateCounters ctr = counters.get(subId);
                if(ctr == null) continue;

                JSONObject jSubIdObj = new JSONObject();

                if (ctr.stateIdle != 0) jSubIdObj.put("state_idle", ctr.stateIdle);
                if (ctr.stateCall != 0) jSubIdObj.put("state_call", ctr.stateCall);
                if (ctr.stateSession != 0) jSubIdObj.put("state_session", ctr.stateSession);
                if (ctr.stateCallAndSession != 0) jSubIdObj.put("state_call_and_session", ctr.stateCallAndSession);

                jObj.put("subId_" + subId.toString(), jSubIdObj);
            }
        }
        catch (Exception ex)
        {
            jObj = null;
        }

        return jObj != null ? jObj.toString() : jsonStr;
    }

    @Override
    public synchronized boolean hasValidResult() {
        for (Integer subId : counters.keySet()) {
            PhoneStateCounters ctr = counters.get(subId);
            if(ctr == null) continue;

            // The stored location is not checked, so counts alone make the result valid.
            if(ctr.hasCounts()) return true;
        }
        return false;
    }

    @Override
    public Location getLocation() {
        return this.location;
    }

    /**
     * One instance per subscription, written only by the worker pass and read by the serializers
     * under the module lock.
     */
    public class PhoneStateCounters implements CallBlockStatsSource {
        int stateIdle = 0;
        int stateCall = 0;
        int stateSession = 0;
        int stateCallAndSession = 0;

        private PhoneStateCounters() {}

        @Override
        public boolean hasCounts() {
            // True once any of the four classifications has been counted.
            return stateIdle + stateCall + stateSession + stateCallAndSession > 0;
        }
    }
}
