/*
 * Holds the quality figures of one received RTP stream as immutable fields, each exposed to Gson
 * under the name in its annotation. The constructor derives the received-packet count from the
 * jitter map rather than taking it as an argument, and caps the sequential-run figures to that
 * count. getPacketLossPercentage compares the count with numPackets. toRtpResult copies the
 * figures into the public RtpResult with MOS rounded to two decimals, leaving out skew, maxDelta
 * and the jitter map.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.android.sdk.Public.RtpResult;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.util.Map;

public class RtpQoSResult {

    @Expose @SerializedName("receivedPackets")
    final int receivedPackets;

    @Expose @SerializedName("maxJitter")
    final long maxJitter;

    @Expose @SerializedName("meanJitter")
    final long meanJitter;

    @Expose @SerializedName("skew")
    final long skew;

    @Expose @SerializedName("maxDelta")
    final long maxDelta;

    @Expose @SerializedName("outOfOrder")
    final int outOfOrder;

    @Expose @SerializedName("minSequential")
    final int minSequential;

    @Expose @SerializedName("maxSequential")
    final int maxSequential;

    @Expose @SerializedName("numberOfStalls")
    final int numberOfStalls;

    @Expose @SerializedName("avgStallTime")
    final long avgStallTime;

    @Expose @SerializedName("numPackets")
    final int numPackets;

    @Expose @SerializedName("MOS")
    final Float mos;

    /**
     * One entry per received packet. Its size becomes receivedPackets, so it must not be null when
     * passed to the constructor.
     */
    @Expose @SerializedName("jitterMap")
    final Map<Integer, Float> jitterMap;


    public float getPacketLossPercentage() {
        // Guards the division, so that with no packets counted the loss reads as 0 rather than
        // NaN.
        if (numPackets == 0) {
            return 0.0f;
        }
        // Loss is the unreceived share in percent: 190 received of 200 gives (1 - 0.95) * 100 = 5.
        // The float cast avoids integer division, which would give 0 and so 100% for any partial
        // reception.
        return (1 - ((float) receivedPackets / numPackets)) * 100;
    }

    public RtpQoSResult(final long maxJitter, final long meanJitter, final long skew, final long maxDelta,
                 final int outOfOrder, final int minSequential, final int maxSequential, final int numberOfStalls,
                 final long avgStallTime, final Map<Integer, Float> jitterMap, final int numPackets, final Float mos) {

        this.jitterMap = jitterMap;
        this.maxJitter = maxJitter;
        this.meanJitter = meanJitter;
        this.skew = skew;
        this.maxDelta = maxDelta;
        this.outOfOrder = outOfOrder;
        this.receivedPackets = jitterMap.size();
        // Neither run length can exceed the packets actually received. With 50 entries in
        // jitterMap, a reported maxSequential of 80 is stored as 50.
        this.minSequential = Math.min(minSequential, this.receivedPackets);
        this.maxSequential = Math.min(maxSequential, this.receivedPackets);
        this.numberOfStalls = numberOfStalls;
        this.avgStallTime = avgStallTime;
        this.numPackets = numPackets;
        this.mos = mos;
    }

    public RtpResult toRtpResult() {
        return new RtpResult(this.receivedPackets, this.maxJitter, this.meanJitter,
                this.outOfOrder, this.minSequential, this.maxSequential, this.numberOfStalls, this.avgStallTime, this.numPackets, CommonUtils.roundFloat(this.mos, 2));
    }

    @Override
    public String toString() {
        return "RtpQoSResult{" +
                "receivedPackets=" + receivedPackets +
                ", numPackets=" + numPackets +
                ", packetLossPercentage=" + getPacketLossPercentage() +
                "%, maxJitter=" + maxJitter +
                ", meanJitter=" + meanJitter +
                ", skew=" + skew +
                ", maxDelta=" + maxDelta +
                ", outOfOrder=" + outOfOrder +
                ", minSequential=" + minSequential +
                ", maxSequential=" + maxSequential +
                ", numberOfStalls=" + numberOfStalls +
                ", avgStallTime=" + avgStallTime  +
                ", MOS=" + mos +
                '}';
    }
}
