/*
 * Counts likely blocked call attempts per SIM subscription from a stream of PhoneState samples,
 * and reports them as JSON, as a map or as a JSON string. Each start() call posts its samples to a
 * private HandlerThread. There they update per-subscription CallBlockStats: the time of the last
 * sample with serviceState 1, the time of the last idle call state, and recent weak-signal
 * timestamps for each radio type. A block is counted when a sample goes off-hook within a few
 * seconds of an idle sample and, in addition, either that service-state event or enough
 * weak-signal samples fall inside the window. The statistics map is only touched while holding
 * this object's lock, and reset() clears it.
 */
package com.bradania.android.sdk.coverage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.base.PCellInfo;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.subscription.BlockCollector;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as a BlockCollector named "CallBlock". lastLocation survives reset(), so a result
 * becomes valid again as soon as new blocks are counted.
 */
public class CallBlockMeasurer implements BlockCollector {

    private Context context;

    public CallBlockMeasurer(Context context) {
        // Keeps the application context, which lives as long as the process, instead of the
        // context that was passed in.
        this.context = context.getApplicationContext();
        reset();
    }


    @Override
    public String getName() {
        return "CallBlock";
    }


    /**
     * Copy of the last non-null location passed to start(). It is written on the caller's thread
     * without the lock and is never cleared, not even by reset().
     */
    private Location lastLocation = null;

    /**
     * Epoch milliseconds of the first sample processed since the last export or reset, or -1 when
     * no interval is open. The handler thread sets it only while it is -1.
     */
    private volatile long startTimestamp = -1;
    /**
     * Set to the export time inside fillJsonResult and back to -1 at its end, so outside that
     * method it stays -1.
     */
    private volatile long finishTimestamp = -1;


    /**
     * Per-subscription state. The four counters are cumulative block counts, and after pruning the
     * timestamp lists hold only weak-signal sample times no older than windowMillis.
     */
    public class CallBlockStats implements CallBlockStatsSource {
        int gsmCount;
        int threeGCount;
        int lteCount;
        int nrCount;

        List<Long> gsmTimestamps = new ArrayList<>();
        List<Long> threeGTimestamps = new ArrayList<>();
        List<Long> lteTimestamps = new ArrayList<>();
        List<Long> nrTimestamps = new ArrayList<>();

        /**
         * Starts at -1, which makes the difference to the current time huge, so no immediate block
         * can be counted before a sample with serviceState 1 has arrived.
         */
        long lastSignalTime = -1;
        /**
         * Same -1 rule: an off-hook sample can only count after some idle sample has been seen
         * within recentMillis.
         */
        long lastAttemptTime = -1;

        private CallBlockStats() {}

        @Override
        public boolean hasCounts() {
            // True as soon as any radio type has at least one counted block.
            return (gsmCount + threeGCount + lteCount + nrCount) > 0;
        }
    }

    /**
     * This map is written on the handler thread and read by the result methods, all while holding
     * the lock of this object.
     */
    private HashMap<Integer, CallBlockStats> subIdStats = new HashMap<>();

    private HandlerThread handlerThread;

    /**
     * Weak-signal limits per radio type. A sample is weak only if its value is strictly below the
     * limit, so -101 dBm on GSM is not weak but -102 is.
     */
    private final int gsmThreshold = -101;     // dBm
    private final int wcdmaThreshold = -110;   // dBm
    private final int lteRsrpThreshold = -114; // dBm
    private final int lteRsrqThreshold = -17;   // dB
    private final int nrRsrpThreshold = -114;  // dBm
    private final int nrRsrqThreshold = -17;   // dB

    /**
     * A weak-signal stamp older than windowMillis is pruned, and an off-hook sample counts as
     * immediate only if the last serviceState-1 sample is at most this old. minSampleCount is the
     * fallback's minimum number of retained weak samples.
     */
    private final int windowMillis = 6000; // window for signal-loss check
    private final int recentMillis = 3000; // recency check for attempt-start
    private final int minSampleCount = 2;  // minimum bad samples within the window


    @Override
    public synchronized void fillJsonResult(JSONObject jsonObject, boolean addLocation, boolean addTimestamp) {
        EDebug.l("CallBlock::getJsonResult()");

        // Nothing is written, and the timestamps stay as they are, when no subscription has counts
        // or no location has been seen.
        if (!hasValidResult()) {
            EDebug.l("CallBlock::getJsonResult: INVALID result");
            return;
        }

        // finishTimestamp is stamped on each export, and both timestamps are reset afterwards, so
        // the next start call opens a new interval. Counts are kept until reset().
        finishTimestamp = System.currentTimeMillis();
        JSONObject result = jsonObject;

        try {
            // Each subscription's values go into a child object named subId_<id>, merged into any
            // child the caller already put there. Zero counts are left out.
            for (Integer key : subIdStats.keySet()) {
                CallBlockStats v = subIdStats.get(key);
                if (v == null) {
                    continue;
                }

                if (!result.has("subId_" + key)) {
                    result.put("subId_" + key, new JSONObject());
                }

                JSONObject subRes = (JSONObject)result.get("subId_" + key);

                if (v.gsmCount != 0) subRes.put("CallBlockGSM", v.gsmCount);
                if (v.threeGCount != 0) subRes.put("CallBlock3G", v.threeGCount);
                if (v.lteCount != 0) subRes.put("CallBlockLTE", v.lteCount);
                if (v.nrCount != 0) subRes.put("CallBlockNR", v.nrCount);

                if (addTimestamp) {
                    subRes.put("StartTimestamp", startTimestamp);
                    subRes.put("FinishTimestamp", finishTimestamp);
                }

                if (addLocation) {
                    // Every subscription gets the same lastLocation.
                    subRes.put("Location", LocationUtils.toJson(lastLocation));
                }
            }
        } catch (Exception e) {
            // On an exception the loop stops, leaving the children written so far, and the
            // timestamps are still reset below.
            EDebug.l(e);
        }

        startTimestamp = -1;
        finishTimestamp = -1;
    }


    @Override
    public synchronized boolean hasValidResult() {
        boolean valid = false;
        for (Integer key : subIdStats.keySet()) {
            CallBlockStats v = subIdStats.get(key);
            if (v == null) {
                continue;
            }

            // Both conditions are needed: if start() was always called with a null location,
            // counts alone never make a result valid.
            if (v.hasCounts() && lastLocation != null) {
                valid = true;
                break;
            }
        }

        return valid;
    }


    @Override
    public void start(Location location, PhoneState... pStates) {
        // A null array is rejected here. An empty one still starts the thread and posts a task
        // that only opens the interval.
        if (pStates == null) {
            EDebug.l("@ CallBlock::start(): pState == null");
            return;
        }

        // Start handler thread if it is null or needs to be restarted
        if (handlerThread == null || handlerThread.getState() == Thread.State.TERMINATED) {
            // stop() quits the looper, and once that thread has terminated a fresh one replaces it
            // here.
            handlerThread = new HandlerThread("CallBlock");
            handlerThread.start();
        }

        // Copied on the caller's thread before the task is posted.
        if (location != null) lastLocation = new Location(location);

        // A new Handler per call shares the one looper, so posted samples are processed in the
        // order they were posted.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The whole sample pass runs under the object lock, so exports and resets never
                // see half-updated statistics.
                synchronized (CallBlockMeasurer.this) {
                try {
                    if (startTimestamp == -1) {
                        startTimestamp = System.currentTimeMillis();

                    }

                    for (PhoneState pState : pStates) {

                        // Creates the stats on the first sight of a subscription id, or replaces a
                        // null entry.
                        if (!subIdStats.containsKey(pState.subscriptionId) || subIdStats.get(pState.subscriptionId) == null) {
                            subIdStats.put(pState.subscriptionId, new CallBlockStats());
                        }

                        CallBlockStats st = subIdStats.get(pState.subscriptionId);

                        // 1) Read signals
                        boolean haveSignal = pState.serviceState == 1;

                        // Integer.MAX_VALUE marks an unset field, so the other source of the call
                        // state is used. The same fallback applies to the data state below.
                        int callState = pState.telephonyCallState == Integer.MAX_VALUE ?
                                pState.callState :
                                pState.telephonyCallState;

                        int dataState = pState.dataState == Integer.MAX_VALUE ?
                                pState.dataConnectionState :
                                pState.dataState;

                        int networkType = pState.networkType;

                        // packetSwitched is true only when data is disconnected or suspended. The
                        // 3G, 4G and 5G fallbacks require it; the 2G fallback does not.
                        boolean packetSwitched = dataState == TelephonyManager.DATA_DISCONNECTED ||
                                    dataState == TelephonyManager.DATA_SUSPENDED;

                        PCellInfo servingCell = pState.servingCell;

                        Integer subId = SubscriptionHelper.getInstance().getDefaultSubId();
                        // An off-hook state on a subscription other than the default one is turned
                        // into idle. It can then never count as a block, and it refreshes
                        // lastAttemptTime instead.
                        if (subId != null && subId.intValue() != pState.subscriptionId && callState == TelephonyManager.CALL_STATE_OFFHOOK)
                            callState = TelephonyManager.CALL_STATE_IDLE; // skip (invalid)

                        // 2) Update timestamps
                        if (haveSignal) {
                            st.lastSignalTime = System.currentTimeMillis();
                        }

                        // The serving cell's type picks the one list that gets the timestamp. For
                        // LTE and NR either a weak RSRP or a weak RSRQ is enough, e.g. RSRP -110
                        // with RSRQ -18 is weak because -18 < -17.
                        if (servingCell != null) {
                            if (servingCell.getType().contentEquals("Gsm") && servingCell.getLastGsmRssi() != null && servingCell.getLastGsmRssi() < gsmThreshold) {
                                st.gsmTimestamps.add(System.currentTimeMillis());
                            } else if (servingCell.getType().contentEquals("Wcdma") && servingCell.getLastWcdmaRscp() != null && servingCell.getLastWcdmaRscp() < wcdmaThreshold) {
                                st.threeGTimestamps.add(System.currentTimeMillis());
                            } else if (servingCell.getType().contentEquals("Lte") && ((servingCell.getLastLteRsrp() != null && servingCell.getLastLteRsrp() < lteRsrpThreshold) || (servingCell.getLastLteRsrq() != null && servingCell.getLastLteRsrq() < lteRsrqThreshold))) {
                                st.lteTimestamps.add(System.currentTimeMillis());
                            } else if (servingCell.getType().contentEquals("Nr") && ((servingCell.getLastNrSsRsrp() != null && servingCell.getLastNrSsRsrp() < nrRsrpThreshold) || (servingCell.getLastNrSsRsrq() != null && servingCell.getLastNrSsRsrq() < nrRsrqThreshold))) {
                                st.nrTimestamps.add(System.currentTimeMillis());
                            }

                            // Pruning runs only when a serving cell is present, so without one the
                            // lists keep their last contents.
                            pruneOld(st);
                        }

                        // Marks the moment the call was last seen idle; the next off-hook sample
                        // is compared against it.
                        if (callState == TelephonyManager.CALL_STATE_IDLE) {
                            st.lastAttemptTime = System.currentTimeMillis();
                        }

                        // 3) Compute blocks for this sample

                        // Only count a block when the call went off-hook shortly after being idle.
                        if (callState == TelephonyManager.CALL_STATE_OFFHOOK && System.currentTimeMillis() - st.lastAttemptTime <= recentMillis) {
                            // --- 2G ---
                            if (CommonUtils.is2G(networkType)) {
                                // Signal event within the window:
                                boolean immediateBlock = (System.currentTimeMillis() - st.lastSignalTime <= windowMillis);
                                // Fallback: multiple bad samples
                                boolean fallbackBlock = hasEnoughSamples("Gsm", st);
                                // Example: a serviceState-1 sample at t=10000, an idle sample at
                                // t=12000 and an off-hook sample at t=14000 pass both the recency
                                // test (2000 <= 3000) and the immediate test (4000 <= 6000), so
                                // one block is counted.
                                if (immediateBlock || fallbackBlock) {
                                    // Off-hook samples do not move lastAttemptTime, so a call that
                                    // stays off-hook across several samples within those 3 seconds
                                    // is counted once per sample.
                                    st.gsmCount++;
                                }
                            }

                            // --- 3G ---
                            if (CommonUtils.is3G(networkType)) {
                                boolean immediateBlock3g = (System.currentTimeMillis() - st.lastSignalTime <= windowMillis);
                                // The fallback needs at least two retained weak WCDMA samples and
                                // a disconnected or suspended data state.
                                boolean fallback3g = hasEnoughSamples("Wcdma", st) && packetSwitched;
                                if (immediateBlock3g || fallback3g) {
                                    st.threeGCount++;
                                }
                            }

                            // --- 4G ---
                            if (CommonUtils.is4G(networkType)) {
                                // 4G and 5G follow the same rule as 3G, each with its own sample
                                // list.
                                boolean immediateBlock4g = (System.currentTimeMillis() - st.lastSignalTime <= windowMillis);
                                boolean fallback4g = hasEnoughSamples("Lte", st) && packetSwitched;
                                if (immediateBlock4g || fallback4g) {
                                    st.lteCount++;
                                }
                            }

                            // --- 5G ---
                            if (CommonUtils.is5G(networkType)) {
                                boolean immediateBlock5g = (System.currentTimeMillis() - st.lastSignalTime <= windowMillis);
                                boolean fallback5g = hasEnoughSamples("Nr", st) && packetSwitched;
                                if (immediateBlock5g || fallback5g) {
                                    st.nrCount++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failing sample is logged and the rest of the array in this task is
                    // skipped. Statistics already updated stay.
                    EDebug.l(e);
                }
                }
            }
        });
    }


    /**
     * Selects the output form: 0 gives a JSON string without zero counts, 1 a map without zero
     * counts, 2 a JSON string with all four counts, and any other value gives null. The private
     * builders rely on this method's lock.
     */
    @Override
    public synchronized Object getResult(int type) {
        if (type == 0) {
            return getNonZeroResultJson();
        } else if (type == 1) {
            return getResultMap();
        } else if (type == 2) {
            return getResultJson();
        } else {
            return null;
        }
    }


    /**
     * Only the list size matters. With minSampleCount 2, two weak LTE samples left after the last
     * prune are enough, even if the serving cell has changed since. Unknown type names return
     * false.
     */
    private boolean hasEnoughSamples(String type, CallBlockStats st) {
        if (type.contentEquals("Gsm")) {
            if (st.gsmTimestamps.size() < minSampleCount)
                return false;
        } else if (type.contentEquals("Wcdma")) {
            if (st.threeGTimestamps.size() < minSampleCount)
                return false;
        } else if (type.contentEquals("Lte")) {
            if (st.lteTimestamps.size() < minSampleCount)
                return false;
        } else if (type.contentEquals("Nr")) {
            if (st.nrTimestamps.size() < minSampleCount)
                return false;
        } else {
            return false;
        }

        return true;
    }


    // remove samples older than windowMillis
    private void pruneOld(CallBlockStats st) {
        // Each list is rebuilt from stamps at most windowMillis old, e.g. at t=20000 a stamp of
        // 14000 stays (difference 6000) and 13999 goes. New lists are assigned rather than the old
        // ones being modified.
        List<Long> newList = new ArrayList<>();

        for (Long stamp : st.gsmTimestamps) {
            if ((System.currentTimeMillis() - stamp) <= windowMillis) newList.add(stamp);
        }

        st.gsmTimestamps = new ArrayList<>(newList);
        newList.clear();

        for (Long stamp : st.threeGTimestamps) {
            if ((System.currentTimeMillis() - stamp) <= windowMillis) newList.add(stamp);
        }

        st.threeGTimestamps = new ArrayList<>(newList);
        newList.clear();

        for (Long stamp : st.lteTimestamps) {
            if ((System.currentTimeMillis() - stamp) <= windowMillis) newList.add(stamp);
        }

        st.lteTimestamps = new ArrayList<>(newList);
        newList.clear();

        for (Long stamp : st.nrTimestamps) {
            if ((System.currentTimeMillis() - stamp) <= windowMillis) newList.add(stamp);
        }

        st.nrTimestamps = new ArrayList<>(newList);
    }


    private HashMap<String, Object> getResultMap() {
        HashMap<String, Object> result = new HashMap<>();

        try {
            // Every subscription gets an entry keyed subId_<id>, possibly an empty map.
            for (Integer key : subIdStats.keySet()) {
                CallBlockStats v = subIdStats.get(key);
                if (v == null) {
                    continue;
                }

                HashMap<String, Object> subInfo = new HashMap<>();

                if (v.gsmCount != 0) subInfo.put("CallBlockGSM", v.gsmCount);
                if (v.threeGCount != 0) subInfo.put("CallBlock3G", v.threeGCount);
                if (v.lteCount != 0) subInfo.put("CallBlockLTE", v.lteCount);
                if (v.nrCount != 0) subInfo.put("CallBlockNR", v.nrCount);

                result.put("subId_" + key.toString(),subInfo);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return result;
    }


    private String getResultJson() {
        JSONObject result = new JSONObject();

        try {
            for (Integer key : subIdStats.keySet()) {
                CallBlockStats v = subIdStats.get(key);
                if (v == null) {
                    continue;
                }
                JSONObject subInfo = new JSONObject();

                subInfo.put("CallBlockGSM", v.gsmCount);
                subInfo.put("CallBlock3G", v.threeGCount);
                subInfo.put("CallBlockLTE", v.lteCount);
                subInfo.put("CallBlockNR", v.nrCount);

                result.put("subId_" + key.toString(),subInfo);
            }
        } catch (Exception e) {
            // Any JSON error drops the whole result, and null is returned instead of a partial
            // string.
            result = null;
        }

        return result == null ? null : result.toString();
    }


    private String getNonZeroResultJson() {
        JSONObject result = new JSONObject();

        try {
            for (Integer key : subIdStats.keySet()) {
                CallBlockStats v = subIdStats.get(key);
                if (v == null) {
                    continue;
                }
                JSONObject subInfo = new JSONObject();

                if (v.gsmCount != 0) subInfo.put("CallBlockGSM", v.gsmCount);
                if (v.threeGCount != 0) subInfo.put("CallBlock3G", v.threeGCount);
                if (v.lteCount != 0) subInfo.put("CallBlockLTE", v.lteCount);
                if (v.nrCount != 0) subInfo.put("CallBlockNR", v.nrCount);

                // Subscriptions whose counts are all zero still appear, as an empty object.
                result.put("subId_" + key.toString(),subInfo);
            }
        } catch (Exception e) {
            result = null;
        }

        return result == null ? null : result.toString();
    }


    @Override
    public void stop() {
        // Quitting drops samples still queued, and start() creates a new thread afterwards. The
        // statistics are kept.
        if (handlerThread != null) handlerThread.quit();
    }


    @Override
    public synchronized void reset() {
        // Clears the counts and the interval but not lastLocation, so hasValidResult stays false
        // until new blocks are counted.
        subIdStats.clear();
        startTimestamp = -1;
        finishTimestamp = -1;
    }


    @Override
    public Location getLocation() {
        return lastLocation;
    }
}
