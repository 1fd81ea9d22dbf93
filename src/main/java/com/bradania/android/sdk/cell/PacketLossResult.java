/*
 * Plain holder of packet-loss figures, filled in field by field and printed whole by toString.
 */
package com.bradania.android.sdk.cell;

/**
 * Outcome of a UDP packet-loss test: loss per direction in percent, the lost count and the
 * shortest and longest runs of consecutive packets.
 */
public class PacketLossResult {
    /**
     * These three are boxed, unlike the other fields, so they stay null rather than 0 until they
     * are set.
     */
    public Double downloadLoss;
    public Double uploadLoss;
    public Double averageLoss;
    public int lostCount;
    public int maxBurst;
    public int minBurst;
    public double totalLossPercent;

    @Override
    public String toString() {
        return "PacketLossResult{downloadLoss=" + downloadLoss + ", uploadLoss=" + uploadLoss
                + ", averageLoss=" + averageLoss + ", lostCount=" + lostCount + ", maxBurst=" + maxBurst
                + ", minBurst=" + minBurst + ", totalLossPercent=" + totalLossPercent + '}';
    }
}
