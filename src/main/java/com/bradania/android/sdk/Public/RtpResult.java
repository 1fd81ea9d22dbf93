/*
 * Immutable per-direction RTP statistics, set once through the constructor; the object's only
 * output is its toString text.
 */
package com.bradania.android.sdk.Public;

/**
 * Quality of one direction of an RTP voice stream, as handed to the app.
 */
public class RtpResult {
    private final int receivedPackets;
    private final long maxJitter;
    private final long meanJitter;
    private final int outOfOrder;
    private final int minSequential;
    private final int maxSequential;
    private final int numberOfStalls;
    private final long avgStallTime;
    private final int numPackets;
    private final float mos;

    /**
     * Takes ten positional arguments, several of the same type, in this order: receivedPackets,
     * maxJitter, meanJitter, outOfOrder, minSequential, maxSequential, numberOfStalls,
     * avgStallTime, numPackets, mos. Callers must keep this order exactly.
     */
    public RtpResult(int receivedPackets, long maxJitter, long meanJitter, int outOfOrder, int minSequential,
                     int maxSequential, int numberOfStalls, long avgStallTime, int numPackets, float mos) {
        this.receivedPackets = receivedPackets;
        this.maxJitter = maxJitter;
        this.meanJitter = meanJitter;
        this.outOfOrder = outOfOrder;
        this.minSequential = minSequential;
        this.maxSequential = maxSequential;
        this.numberOfStalls = numberOfStalls;
        this.avgStallTime = avgStallTime;
        this.numPackets = numPackets;
        this.mos = mos;
    }

    @Override
    public String toString() {
        // Puts numPackets next to receivedPackets so the two counts read together, unlike the
        // field order.
        return "RtpResult{receivedPackets=" + receivedPackets + ", numPackets=" + numPackets
                + ", maxJitter=" + maxJitter + ", meanJitter=" + meanJitter + ", outOfOrder=" + outOfOrder
                + ", minSequential=" + minSequential + ", maxSequential=" + maxSequential
                + ", numberOfStalls=" + numberOfStalls + ", avgStallTime=" + avgStallTime + ", MOS=" + mos + '}';
    }
}
