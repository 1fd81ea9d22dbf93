/*
 * Counts, per subscription, how many phone-state samples fell into each pairing of an access
 * network family (GSM, 3G, HSPA, HSPA+, LTE, 5G, plus Wi-Fi) with call activity and data
 * connection state, and reports those counts as JSON or as a map. start copies the location and
 * posts the sampling work to a lazily created HandlerThread, where each PhoneState raises counters
 * in the shared per-subscription map. fillJsonResult and getResult read that same map on the
 * caller's thread. Every access to the map happens under the module's monitor, so samples and
 * reads never interleave. reset empties the counts and timestamps, and stop ends the worker
 * thread.
 */
package com.bradania.android.sdk.coverage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.subscription.BlockCollector;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DominatingNetworksModule implements BlockCollector {

    /**
     * Application context taken in the constructor; the sampling code passes it to the Wi-Fi check
     * on the handler thread.
     */
    private Context context;
    /**
     * Worker thread for sampling. start creates it when it is absent or terminated, and stop quits
     * it, so a later start builds a fresh one.
     */
    private HandlerThread handlerThread;

    /**
     * Copy of the most recent non-null location given to start; a null location keeps the old one.
     * hasValidResult requires it to be set, and reset leaves it in place.
     */
    private Location lastLocation = null;
    /**
     * Set by the first sample posted after construction, reset or fillJsonResult, and -1
     * otherwise. It is volatile because the handler thread writes it outside the lock while
     * fillJsonResult reads it on another thread.
     */
    private volatile long startTimestamp = -1;
    /**
     * Stamped when fillJsonResult runs and set back to -1 once the result is written, so it only
     * holds a real time during that call.
     */
    private volatile long finishTimestamp = -1;

    /**
     * Keyed by subscription id. It is filled on the handler thread and read by the result methods
     * on the caller's thread, both while holding this module's lock.
     */
    private HashMap<Integer, NetworkCounters> counters = new HashMap<>();

    /**
     * Per-subscription sample counts, one int per network family and state. Idle means no call and
     * no data connection, Voice a call without data, Data data without a call, and VoiceAndData
     * both. A single sample raises at most one cellular counter, plus one Wi-Fi counter when Wi-Fi
     * is connected and no call is active; Wi-Fi has no voice counters because the Wi-Fi checks
     * require an idle call state. Instances are created only by the sampling task, through the
     * private constructor.
     */
    public class NetworkCounters implements CallBlockStatsSource{

        int gsmIdle;
        int gsmVoice;
        int gsmData;
        int gsmVoiceAndData;
        int threeGIdle;
        int threeGVoice;
        int threeGData;
        int threeGVoiceAndData;
        int fiveGIdle;
        int fiveGVoice;
        int fiveGData;
        int fiveGVoiceAndData;
        int hspaIdle;
        int hspaVoice;
        int hspaData;
        int hspaVoiceAndData;
        int hspapIdle;
        int hspapVoice;
        int hspapData;
        int hspapVoiceAndData;
        int lteIdle;
        int lteVoice;
        int lteData;
        int lteVoiceAndData;
        int wifiIdle;
        int wifiData;

        private NetworkCounters() {}

        @Override
        public boolean hasCounts() {
            // True when any of the 26 counters is nonzero; hasValidResult uses this to decide
            // whether a subscription has anything to report.
            int sum = gsmIdle + gsmVoice + gsmData + gsmVoiceAndData +
                    threeGIdle + threeGVoice + threeGData + threeGVoiceAndData +
                    hspaIdle + hspaVoice + hspaData + hspaVoiceAndData +
                    hspapIdle + hspapVoice + hspapData + hspapVoiceAndData +
                    lteIdle + lteVoice + lteData + lteVoiceAndData +
                    fiveGIdle + fiveGVoice + fiveGData + fiveGVoiceAndData +
                    wifiData + wifiIdle;
            return sum > 0;
        }
    }

    @Override
    public String getName() {
        return "DominatingNetworks";
    }

    @Override
    public synchronized void fillJsonResult(JSONObject destination, boolean includeCoordinates, boolean includeTimestamps) {
        EDebug.l("DominatingNetworksModule::getJsonResult()");
        // Nothing is written unless some subscription has counts and a location is known. In that
        // case destination is left untouched and the timestamps keep their values.
        if (!hasValidResult()) {
            EDebug.l("DominatingNetworksModule::getJsonResult: INVALID result");
            return;
        }

        // The finish time is the moment of reporting, not the time of the last sample.
        finishTimestamp = System.currentTimeMillis();

        try {
            // Each subscription gets its own subId_<id> object inside destination. An existing
            // object with that key is reused, so keys written by other code survive and keys with
            // the same name are overwritten.
            Iterator<Integer> iterator = counters.keySet().iterator();
            while (iterator.hasNext()) {
                Integer subId = iterator.next();
                NetworkCounters counter = counters.get(subId);
                if (counter == null) continue;
                if (!destination.has("subId_" + subId))
                    destination.put("subId_" + subId, new JSONObject());

                JSONObject json = (JSONObject) destination.get("subId_" + subId);
                // Only nonzero counters are written, so an absent key means zero. HSPA and HSPA+
                // appear here only in their voice-and-data form; their idle, voice and data counts
                // are written by the detailed JSON result and the map result.
                if (counter.gsmIdle != 0) json.put("access_netw_gsm_idle", counter.gsmIdle);
                if (counter.gsmVoice != 0) json.put("access_netw_gsm_voice", counter.gsmVoice);
                if (counter.gsmData != 0) json.put("access_netw_gsm_data", counter.gsmData);
                if (counter.threeGIdle != 0) json.put("access_netw_3g_idle", counter.threeGIdle);
                if (counter.threeGVoice != 0) json.put("access_netw_3g_voice", counter.threeGVoice);
                if (counter.threeGData != 0) json.put("access_netw_3g_data", counter.threeGData);
                if (counter.lteIdle != 0) json.put("access_netw_lte_idle", counter.lteIdle);
                if (counter.lteVoice != 0) json.put("access_netw_lte_voice", counter.lteVoice);
                if (counter.lteData != 0) json.put("access_netw_lte_data", counter.lteData);
                if (counter.wifiIdle != 0) json.put("access_netw_wifi_idle", counter.wifiIdle);
                if (counter.wifiData != 0) json.put("access_netw_wifi_data", counter.wifiData);
                if (counter.fiveGIdle != 0) json.put("access_netw_5g_idle", counter.fiveGIdle);
                if (counter.fiveGVoice != 0) json.put("access_netw_5g_voice", counter.fiveGVoice);
                if (counter.fiveGData != 0) json.put("access_netw_5g_data", counter.fiveGData);
                if (counter.lteVoiceAndData != 0) json.put("access_netw_lte_voice_and_data", counter.lteVoiceAndData);
                if (counter.hspapVoiceAndData != 0) json.put("access_netw_hspap_voice_and_data", counter.hspapVoiceAndData);
                if (counter.hspaVoiceAndData != 0) json.put("access_netw_hspa_voice_and_data", counter.hspaVoiceAndData);
                if (counter.fiveGVoiceAndData != 0) json.put("access_netw_5g_voice_and_data", counter.fiveGVoiceAndData);
                if (counter.threeGVoiceAndData != 0) json.put("access_netw_3g_voice_and_data", counter.threeGVoiceAndData);
                if (counter.gsmVoiceAndData != 0) json.put("access_netw_gsm_voice_and_data", counter.gsmVoiceAndData);

                // The same start time, finish time and location are copied into every
                // subscription's object.
                if (includeTimestamps) {
                    json.put("StartTimestamp", startTimestamp);
                    json.put("FinishTimestamp", finishTimestamp);
                }
                if (includeCoordinates)
                    json.put("Location", LocationUtils.toJson(lastLocation));
            }
        } catch (Exception e) {
            // An exception stops the loop and is logged, and whatever was already put into
            // destination stays there.
            EDebug.l(e);
        }
        // Clearing both timestamps lets the next posted sample start a new interval. The counters
        // themselves are kept until reset.
        startTimestamp = -1;
        finishTimestamp = -1;
    }

    @Override
    public synchronized boolean hasValidResult() {
        // Returns at the first subscription with counts, and the answer then depends only on
        // whether a location is known. With no counts anywhere, or an empty map, the result is
        // false.
        Iterator<Integer> iterator = counters.keySet().iterator();
        while (iterator.hasNext()) {
            Integer subId = iterator.next();
            CallBlockStatsSource counter = counters.get(subId);
            if (counter == null) continue;
            if(counter.hasCounts()) {
                if(lastLocation != null)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    @Override
    public void start(Location location, PhoneState... pState) {
        // A null varargs array means there are no states to sample. An empty array still starts
        // the thread and posts a task that only sets the start time.
        if (pState == null) {
            EDebug.l("@ DominatingNetworksModule::start(): pState == null");
            return;
        }

        // Reuses the running thread. After stop has quit it and it has terminated, a new one is
        // started.
        if(handlerThread == null || handlerThread.getState() == Thread.State.TERMINATED) {
            handlerThread = new HandlerThread("DominatingNetworks");
            handlerThread.start();
        }
        // Copied so later changes to the caller's Location object do not affect what is reported.
        if(location != null) lastLocation = new Location(location);

        // Sampling runs on the handler thread, so start returns at once. The counts become visible
        // to the result methods only after the posted task has run.
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the first sample of an interval sets the start time, because fillJsonResult
                // and reset put it back to -1.
                if (startTimestamp == -1)
                    startTimestamp = System.currentTimeMillis();
                // The lock is the module's monitor, the same one held by fillJsonResult,
                // hasValidResult, reset and getResult, so the map is never changed while they read
                // it.
                synchronized (DominatingNetworksModule.this) {
                try {
                    for (PhoneState ps : pState) {

                        // A missing or null entry is replaced by fresh zeroed counters before
                        // counting.
                        if(!counters.containsKey(ps.subscriptionId) || counters.get(ps.subscriptionId) == null)
                            counters.put(ps.subscriptionId, new NetworkCounters());

                        NetworkCounters counter = counters.get(ps.subscriptionId);
                        int networkType = ps.networkType;
                        // Integer.MAX_VALUE marks an unavailable value. The telephony call state
                        // and the data state are preferred, and the other field is used only when
                        // they are MAX_VALUE. Example: telephonyCallState MAX_VALUE with callState
                        // OFFHOOK gives OFFHOOK.
                        int callState = ps.telephonyCallState == Integer.MAX_VALUE ? ps.callState : ps.telephonyCallState;
                        int connectionState = ps.dataState == Integer.MAX_VALUE ? ps.dataConnectionState : ps.dataState;
                        // A call on another subscription is not counted as a call on this one
                        Integer defaultId = SubscriptionHelper.getInstance().getDefaultSubId();
                        // Example: an OFFHOOK sample on LTE with DATA_CONNECTED counts as
                        // lteVoiceAndData on the default subscription, but on another subscription
                        // it becomes IDLE and counts as lteData. Only OFFHOOK is remapped, so
                        // RINGING stays a call. When no default id is known, nothing is changed.
                        if (defaultId != null && defaultId != ps.subscriptionId && callState == TelephonyManager.CALL_STATE_OFFHOOK)
                            callState = TelephonyManager.CALL_STATE_IDLE;
                        // A sample is counted only when all three values are known. Otherwise it
                        // is logged and this subscription's counters stay unchanged.
                        if (connectionState != Integer.MAX_VALUE && networkType != Integer.MAX_VALUE && callState != Integer.MAX_VALUE) {

                            // GSM, EDGE and GPRS all feed the gsm counters. Each family has four
                            // tests that split on whether the call is idle and whether data is
                            // connected, so exactly one of them matches for a sample of that
                            // family.
                            if ((networkType == TelephonyManager.NETWORK_TYPE_GSM || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.gsmIdle++;

                            // Any non-idle call state counts as voice, so a ringing phone is
                            // counted the same as an off-hook one.
                            if ((networkType == TelephonyManager.NETWORK_TYPE_GSM || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.gsmVoice++;

                            if ((networkType == TelephonyManager.NETWORK_TYPE_GSM || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.gsmData++;

                            if ((networkType == TelephonyManager.NETWORK_TYPE_GSM || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.gsmVoiceAndData++;

                            // Only UMTS feeds the 3G counters; the HSPA variants have their own
                            // counters below.
                            if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.threeGIdle++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.threeGVoice++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.threeGData++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.threeGVoiceAndData++;

                            // CommonUtils.is5G decides which network types count as 5G.
                            if (CommonUtils.is5G(networkType)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.fiveGIdle++;

                            if (CommonUtils.is5G(networkType)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.fiveGVoice++;

                            if (CommonUtils.is5G(networkType)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.fiveGData++;

                            if (CommonUtils.is5G(networkType)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.fiveGVoiceAndData++;

                            // HSDPA, HSUPA and HSPA share the hspa counters, while HSPA+ is
                            // counted separately below.
                            if ((networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.hspaIdle++;

                            if ((networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.hspaVoice++;

                            if ((networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.hspaData++;

                            if ((networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.hspaVoiceAndData++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.hspapIdle++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.hspapVoice++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.hspapData++;

                            if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.hspapVoiceAndData++;

                            // A network type outside all the families tested here raises no
                            // cellular counter for the sample.
                            if (networkType == (TelephonyManager.NETWORK_TYPE_LTE)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.lteIdle++;

                            if (networkType == (TelephonyManager.NETWORK_TYPE_LTE)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.lteVoice++;

                            if (networkType == (TelephonyManager.NETWORK_TYPE_LTE)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.lteData++;

                            if (networkType == (TelephonyManager.NETWORK_TYPE_LTE)
                                    && callState != TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.lteVoiceAndData++;

                            // The Wi-Fi test ignores the cellular network type, so one sample can
                            // raise both a cellular counter and a Wi-Fi counter. During a call, no
                            // Wi-Fi counter is raised.
                            if (CommonUtils.isWifiConnected(context)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState != TelephonyManager.DATA_CONNECTED)
                                counter.wifiIdle++;

                            if (CommonUtils.isWifiConnected(context)
                                    && callState == TelephonyManager.CALL_STATE_IDLE
                                    && connectionState == TelephonyManager.DATA_CONNECTED)
                                counter.wifiData++;

                        } else
                            EDebug.l("@ DominatingNetworksModule:: DS, NT, CS - UNAVAILABLE");
                    }
                } catch (Exception e) {
                    // An exception ends the loop for the remaining states in this batch, and
                    // counts already added are kept.
                    EDebug.l(e);
                }
                }
            }

        });
    }

    @Override
    public void stop() {
        // quit ends the looper, so tasks that were posted but have not yet run are dropped. The
        // counters and the location stay as they are.
        if(handlerThread != null) handlerThread.quit();
    }

    @Override
    public synchronized void reset() {
        // Clears the counts and timestamps but not the last location, so hasValidResult can become
        // true again as soon as new samples arrive.
        startTimestamp = -1;
        finishTimestamp = -1;
        counters.clear();
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public synchronized Object getResult(int resultType) {
        // Type 0 gives the detailed JSON string with only nonzero counters. Type 1 gives a map
        // from subId_<id> to a string map of nonzero counters. Type 2 gives a JSON string of 20
        // counters including zeros. Any other value gives null. The helpers rely on this method
        // holding the lock.
        if(resultType == 0)
            return toDetailedJsonString();
        else if(resultType == 1)
            return toMap();
        else if(resultType == 2)
            return toJsonString();
        return null;
    }

    /**
     * Stores the application context, which the Wi-Fi check later uses, and starts from empty
     * counts and unset timestamps.
     */
    public DominatingNetworksModule(Context context){
        this.context = context.getApplicationContext();
        reset();
    }

    /**
     * Builds one subId_<id> object per subscription, with 20 keys written even when they are zero;
     * HSPA and HSPA+ appear only as voice-and-data. Any exception discards the whole object, and
     * the method returns null.
     */
    private String toJsonString() {
        String jsonResult = null;
        JSONObject json = new JSONObject();
        try {
            Iterator<Integer> iterator = counters.keySet().iterator();
            while (iterator.hasNext()) {
                Integer subId = iterator.next();
                NetworkCounters counter = counters.get(subId);
                if (counter == null) continue;

                JSONObject subJson = new JSONObject();
                subJson.put("access_netw_gsm_idle", counter.gsmIdle);
                subJson.put("access_netw_gsm_voice", counter.gsmVoice);
                subJson.put("access_netw_gsm_data", counter.gsmData);
                subJson.put("access_netw_3g_idle", counter.threeGIdle);
                subJson.put("access_netw_3g_voice", counter.threeGVoice);
                subJson.put("access_netw_3g_data", counter.threeGData);
                subJson.put("access_netw_lte_idle", counter.lteIdle);
                subJson.put("access_netw_lte_voice", counter.lteVoice);
                subJson.put("access_netw_lte_data", counter.lteData);
                subJson.put("access_netw_wifi_idle", counter.wifiIdle);
                subJson.put("access_netw_wifi_data", counter.wifiData);
                subJson.put("access_netw_5g_idle", counter.fiveGIdle);
                subJson.put("access_netw_5g_voice", counter.fiveGVoice);
                subJson.put("access_netw_5g_data", counter.fiveGData);
                subJson.put("access_netw_lte_voice_and_data", counter.lteVoiceAndData);
                subJson.put("access_netw_hspap_voice_and_data", counter.hspapVoiceAndData);
                subJson.put("access_netw_hspa_voice_and_data", counter.hspaVoiceAndData);
                subJson.put("access_netw_5g_voice_and_data", counter.fiveGVoiceAndData);
                subJson.put("access_netw_3g_voice_and_data", counter.threeGVoiceAndData);
                subJson.put("access_netw_gsm_voice_and_data", counter.gsmVoiceAndData);

                json.put("subId_" + subId.toString(), subJson);
            }
        } catch (Exception e) {
            json = null;
        }
        if(json != null) jsonResult = json.toString();
        return jsonResult;
    }

    /**
     * Each subscription maps to a string-to-string map of its nonzero counters, with values as
     * decimal strings; a subscription with no counts maps to an empty map. On an exception the map
     * built so far is returned.
     */
    private HashMap<String, Object> toMap() {
        HashMap<String, Object> values = new HashMap<>();
        try {
            Iterator<Integer> iterator = counters.keySet().iterator();
            while (iterator.hasNext()) {
                Integer subId = iterator.next();
                NetworkCounters counter = counters.get(subId);
                if (counter == null) continue;

                HashMap<String, String> map = new HashMap<>();
                if (counter.gsmIdle != 0) map.put("access_netw_gsm_idle", String.valueOf(counter.gsmIdle));
                if (counter.gsmVoice != 0) map.put("access_netw_gsm_voice", String.valueOf(counter.gsmVoice));
                if (counter.gsmData != 0) map.put("access_netw_gsm_data", String.valueOf(counter.gsmData));
                if (counter.threeGIdle != 0) map.put("access_netw_3g_idle", String.valueOf(counter.threeGIdle));
                if (counter.threeGVoice != 0) map.put("access_netw_3g_voice", String.valueOf(counter.threeGVoice));
                if (counter.threeGData != 0) map.put("access_netw_3g_data", String.valueOf(counter.threeGData));
                if (counter.hspaIdle != 0) map.put("access_netw_hspa_idle", String.valueOf(counter.hspaIdle));
                if (counter.hspaVoice != 0) map.put("access_netw_hspa_voice", String.valueOf(counter.hspaVoice));
                if (counter.hspaData != 0) map.put("access_netw_hspa_data", String.valueOf(counter.hspaData));
                if (counter.hspapIdle != 0) map.put("access_netw_hspap_idle", String.valueOf(counter.hspapIdle));
                if (counter.hspapVoice != 0) map.put("access_netw_hspap_voice", String.valueOf(counter.hspapVoice));
                if (counter.hspapData != 0) map.put("access_netw_hspap_data", String.valueOf(counter.hspapData));
                if (counter.lteIdle != 0) map.put("access_netw_lte_idle", String.valueOf(counter.lteIdle));
                if (counter.lteVoice != 0) map.put("access_netw_lte_voice", String.valueOf(counter.lteVoice));
                if (counter.lteData != 0) map.put("access_netw_lte_data", String.valueOf(counter.lteData));
                if (counter.wifiIdle != 0) map.put("access_netw_wifi_idle", String.valueOf(counter.wifiIdle));
                if (counter.wifiData != 0) map.put("access_netw_wifi_data", String.valueOf(counter.wifiData));
                if (counter.fiveGIdle != 0) map.put("access_netw_5g_idle", String.valueOf(counter.fiveGIdle));
                if (counter.fiveGVoice != 0) map.put("access_netw_5g_voice", String.valueOf(counter.fiveGVoice));
                if (counter.fiveGData != 0) map.put("access_netw_5g_data", String.valueOf(counter.fiveGData));
                if (counter.lteVoiceAndData != 0) map.put("access_netw_lte_voice_and_data", String.valueOf(counter.lteVoiceAndData));
                if (counter.hspapVoiceAndData != 0) map.put("access_netw_hspap_voice_and_data", String.valueOf(counter.hspapVoiceAndData));
                if (counter.hspaVoiceAndData != 0) map.put("access_netw_hspa_voice_and_data", String.valueOf(counter.hspaVoiceAndData));
                if (counter.fiveGVoiceAndData != 0) map.put("access_netw_5g_voice_and_data", String.valueOf(counter.fiveGVoiceAndData));
                if (counter.threeGVoiceAndData != 0) map.put("access_netw_3g_voice_and_data", String.valueOf(counter.threeGVoiceAndData));
                if (counter.gsmVoiceAndData != 0) map.put("access_netw_gsm_voice_and_data", String.valueOf(counter.gsmVoiceAndData));

                values.put("subId_" + subId.toString(), map);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        return values;
    }

    /**
     * Same layout as toJsonString, but it writes each of the 26 counters only when nonzero. Zero
     * counters are therefore absent, and a subscription without counts yields an empty object.
     * Returns null on any exception.
     */
    private String toDetailedJsonString() {
        String jsonResult = null;
        JSONObject json = new JSONObject();
        try {
            Iterator<Integer> iterator = counters.keySet().iterator();
            while (iterator.hasNext()) {
                Integer subId = iterator.next();
                NetworkCounters counter = counters.get(subId);
                if (counter == null) continue;

                JSONObject subJson = new JSONObject();
                if (counter.gsmIdle != 0) subJson.put("access_netw_gsm_idle", counter.gsmIdle);
                if (counter.gsmVoice != 0) subJson.put("access_netw_gsm_voice", counter.gsmVoice);
                if (counter.gsmData != 0) subJson.put("access_netw_gsm_data", counter.gsmData);
                if (counter.threeGIdle != 0) subJson.put("access_netw_3g_idle", counter.threeGIdle);
                if (counter.threeGVoice != 0) subJson.put("access_netw_3g_voice", counter.threeGVoice);
                if (counter.threeGData != 0) subJson.put("access_netw_3g_data", counter.threeGData);
                if (counter.hspaIdle != 0) subJson.put("access_netw_hspa_idle", counter.hspaIdle);
                if (counter.hspaVoice != 0) subJson.put("access_netw_hspa_voice", counter.hspaVoice);
                if (counter.hspaData != 0) subJson.put("access_netw_hspa_data", counter.hspaData);
                if (counter.hspapIdle != 0) subJson.put("access_netw_hspap_idle", counter.hspapIdle);
                if (counter.hspapVoice != 0) subJson.put("access_netw_hspap_voice", counter.hspapVoice);
                if (counter.hspapData != 0) subJson.put("access_netw_hspap_data", counter.hspapData);
                if (counter.lteIdle != 0) subJson.put("access_netw_lte_idle", counter.lteIdle);
                if (counter.lteVoice != 0) subJson.put("access_netw_lte_voice", counter.lteVoice);
                if (counter.lteData != 0) subJson.put("access_netw_lte_data", counter.lteData);
                if (counter.wifiIdle != 0) subJson.put("access_netw_wifi_idle", counter.wifiIdle);
                if (counter.wifiData != 0) subJson.put("access_netw_wifi_data", counter.wifiData);
                if (counter.fiveGIdle != 0) subJson.put("access_netw_5g_idle", counter.fiveGIdle);
                if (counter.fiveGVoice != 0) subJson.put("access_netw_5g_voice", counter.fiveGVoice);
                if (counter.fiveGData != 0) subJson.put("access_netw_5g_data", counter.fiveGData);
                if (counter.lteVoiceAndData != 0) subJson.put("access_netw_lte_voice_and_data", counter.lteVoiceAndData);
                if (counter.hspapVoiceAndData != 0) subJson.put("access_netw_hspap_voice_and_data", counter.hspapVoiceAndData);
                if (counter.hspaVoiceAndData != 0) subJson.put("access_netw_hspa_voice_and_data", counter.hspaVoiceAndData);
                if (counter.fiveGVoiceAndData != 0) subJson.put("access_netw_5g_voice_and_data", counter.fiveGVoiceAndData);
                if (counter.threeGVoiceAndData != 0) subJson.put("access_netw_3g_voice_and_data", counter.threeGVoiceAndData);
                if (counter.gsmVoiceAndData != 0) subJson.put("access_netw_gsm_voice_and_data", counter.gsmVoiceAndData);

                json.put("subId_" + subId.toString(), subJson);
            }
        } catch (Exception e) {
            json = null;
        }
        if(json != null) jsonResult = json.toString();
        return jsonResult;
    }
}
