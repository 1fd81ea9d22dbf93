/*
 * Measures round-trip times to one host with ICMP pings on a background HandlerThread and reports
 * the best time, jitter, discard, ordering and loss figures as JSON. start posts a single
 * measurement unless a valid result is already held. measurePing stores the PingResult that
 * hasValidResult and fillJsonResult later read. reset drops that result only once the configured
 * timeout has passed since the measurement started.
 */
package com.bradania.android.sdk.coverage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PingResult;
import com.bradania.android.sdk.base.PhoneState;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.PingUtils;
import com.bradania.android.sdk.subscription.BlockCollector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICMPPingBlockModule implements BlockCollector {

    private Integer pingCount = 10;
    private Long timeoutMs = 100L;

    private String host;
    private Context context;
    private HandlerThread handlerThread;
    private Location lastLocation = null;

    private volatile long startTimestamp = -1;
    private volatile long finishTimestamp = -1;
    private PingResult pingResult;

    @Override
    public String getName() {
        return "ICMPPingBlock";
    }

    @Override
    public void fillJsonResult(JSONObject destination, boolean includeCoordinates, boolean includeTimestamps) {
        if(!hasValidResult()) {
            return;
        }

        finishTimestamp = System.currentTimeMillis();
        try {
            ArrayList<Float> diffs = new ArrayList<Float>();
            // Jitter is the mean absolute difference between consecutive samples, truncated to
            // int. Example: samples 20, 30 and 25 give differences 10 and 5, a mean of 7.5 and a
            // jitter of 7. Fewer than two samples give -1.
            int jitter = -1;
            float prevSample = -1f;
            float sumJitter = 0;
            for (float sample : pingResult.array) {
                if(prevSample != -1f) {
                    float diff = Math.abs(sample - prevSample);
                    diffs.add(diff);
                    sumJitter += diff;
                }
                prevSample = sample;
            }
            jitter = diffs.isEmpty() ? -1 : (int)(sumJitter/(float)diffs.size());

            destination.put("PingSamples", new JSONArray(pingResult.array));
            // Ping reports the minimum round-trip time, not the mean.
            destination.put("Ping", pingResult.min);
            destination.put("Jitter", jitter);
            destination.put("PacketDiscard", pingResult.getPacketDiscard());
            destination.put("OutOfOrderCount", pingResult.packetsOutOfOrder);
            destination.put("PacketLoss", pingResult.getPacketLoss());

            if (includeTimestamps) {
                destination.put("StartTimestamp", startTimestamp);
                destination.put("FinishTimestamp", finishTimestamp);
            }
            if (includeCoordinates)
                destination.put("Location", LocationUtils.toJson(lastLocation));
        } catch (Exception e) {
            EDebug.l(e);
        }
        // Only the finish time is cleared; the start time stays until reset.
        finishTimestamp = -1;
    }

    @Override
    public boolean hasValidResult() {
        if(pingResult == null) return false;
        if(pingResult.min > 0 && pingResult.min < 10000){
            return true;
        }
        return false;
    }

    @Override
    public void start(Location location, PhoneState... pState) {
        // A valid result already held makes start do nothing, so a new measurement needs reset to
        // clear the old one first.
        if(hasValidResult()) return;
        if(handlerThread == null || handlerThread.getState() == Thread.State.TERMINATED) {
            handlerThread = new HandlerThread("ICMPPingBlock");
            handlerThread.start();
        }

        if(location != null) lastLocation = new Location(location);
        new Handler(handlerThread.getLooper()).post(() -> measurePing());
    }

    @Override
    public void stop() {
        if(handlerThread != null) handlerThread.quit();
    }

    @Override
    public void reset() {
        long currentTime = System.currentTimeMillis();
        // With no measurement started, startTimestamp is -1 and the difference is large, so the
        // result is cleared. Otherwise the result is kept until more than timeoutMs has passed.
        // Example: with a timeout of 100 and a start 50 ms ago, the result is kept.
        if(currentTime - startTimestamp > timeoutMs) {
            pingResult = null;
            startTimestamp = -1;
            finishTimestamp = -1;
        }
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public Object getResult(int resultType) {
        // This collector reports only through fillJsonResult; every result type yields null.
        return null;
    }

    public ICMPPingBlockModule(Context context, Integer pingCount, Long timeout, String hostname) {
        this.context = context.getApplicationContext();

        this.pingCount = pingCount;
        this.timeoutMs = timeout;
        this.host = hostname;

        // startTimestamp is still -1 here, so this reset always clears the state.
        reset();
    }

    private void measurePing(){
        try {
            if (startTimestamp == -1)
                startTimestamp = System.currentTimeMillis();
            // On an exception the previous pingResult stays, and the start time has already been
            // set.
            pingResult = PingUtils.pingWithRetry(host, pingCount, 25, 0.2);
        } catch (Exception e) {
            EDebug.l(e);
        }
    }
}
