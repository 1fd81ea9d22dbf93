/*
 * Collects ping samples and summary values that a caller fills in, and derives discard and loss
 * from the two packet counters.
 */
package com.bradania.android.sdk.Public;

import java.util.ArrayList;

/**
 * Outcome of a ping run: the single round-trip samples in ms, the summary line and packet counts.
 * min stays -1 when no summary was read.
 */
public class PingResult {
    public ArrayList<Float> array = new ArrayList<>();
    public float min = -1;
    public float avg = -1;
    public float max = -1;
    public float mdev = -1;
    public int packetsTransmitted;
    public int packetsReceived;
    public int packetsOutOfOrder;

    /**
     * Packets sent but not answered.
     */
    public int getPacketDiscard() {
        // Clamped at 0, so duplicate replies (10 sent, 12 received) never give a negative count.
        return Math.max(packetsTransmitted - packetsReceived, 0);
    }

    /**
     * Lost packets in percent of those sent, 0 when nothing was sent.
     */
    public float getPacketLoss() {
        if (packetsTransmitted == 0) {
            return 0;
        }
        // Example: 10 sent and 7 received give 3 × 100 / 10 = 30.0 percent.
        return getPacketDiscard() * 100f / packetsTransmitted;
    }
}
