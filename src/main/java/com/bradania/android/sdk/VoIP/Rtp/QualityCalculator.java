/*
 * Computes quality-of-service figures for a received RTP stream and provides the millisecond
 * busy-wait used to pace sending. calculateQoS makes two passes. The first walks the packets in
 * sequence order and builds the smoothed jitter per packet, the skew, and the arrival gaps over
 * 100 ms. The second walks the same packets in arrival order, held in a TreeSet of
 * SequencedTimestamp, to measure runs of in-order sequence numbers. It then derives a MOS score
 * from loss, jitter and the caller's average RTT, and converts every nanosecond total to
 * milliseconds for the RtpQoSResult.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class QualityCalculator {
    /**
     * receivePackets is keyed by RTP sequence number. offset is the sequence expected first.
     * absTotal is the number of packets expected, and rttAvg is in milliseconds. A negative
     * rttAvg, or an absTotal of zero or less, leaves the MOS null.
     */
    public static RtpQoSResult calculateQoS(Map<Integer, VoipStreamTester.ReceivedPacket> receivePackets, long offset, int samplingFrequency, int absTotal, float rttAvg) {
        // The most common metric for jitter was devised for RTP, and is specified in RFC 3550. This formula can be thought of as a moving average that is updated every time a new packet is received.
        // J(i-1,i) = (s(i) - r(i)) - (s(i-1) - r(i-1)) = (r(i-1) - r(i)) - (s(i-1) - s(i))
        // J(i) = J(i) + (|J(i-1,i)| - J(i)) / 16

        final TreeSet<Integer> offsets = new TreeSet<>(receivePackets.keySet());

        // Holds the smoothed jitter in nanoseconds for each received sequence number, so its size
        // is the number of packets received, which the averages and the loss figure use.
        final Map<Integer, Float> abs = new HashMap<>();
        // Orders packets by arrival time only, for the out-of-order pass below.
        TreeSet<SequencedTimestamp> rcvTs = new TreeSet<>();

        int prevSeq = -1;
        long res = 0;
        long resDiff = 0;
        long maxAbs = 0;
        int numExcesses = 0;
        long skew = 0;
        long maxJitter = 0;
        // An arrival gap over this counts as an excess; for example, a 130 ms gap adds 1 excess
        // and 30 ms to resDiff.
        long timeThresholdNs = 100_000_000; // 100ms

        for (int seq : offsets) {
            VoipStreamTester.ReceivedPacket p1, p2;
            p1 = receivePackets.get(prevSeq);
            p2 = receivePackets.get(seq);
            // The lowest sequence number has no predecessor, so it seeds the smoothing with 0. p1
            // is only read once prevSeq has been set.
            if (prevSeq >= 0) {
                long diff = p2.receivedNs - p1.receivedNs;
                if (timeThresholdNs < diff) {
                    numExcesses++;
                    resDiff += diff - timeThresholdNs;
                }
                final float prevAbs = abs.get(prevSeq);
                // Despite the name, diffMs is in nanoseconds, as computeDelayDelta returns.
                long diffMs = Math.abs(computeDelayDelta(p1, p2, samplingFrequency));
                // The RFC 3550 update: with prevAbs 0 and a 16 ms delta, curAbs becomes 0 + 16/16
                // = 1 ms (in ns).
                final float curAbs = (prevAbs + (diffMs - prevAbs) / 16);
                abs.put(seq, curAbs);
                maxAbs = Math.max(diffMs, maxAbs);

                // Clock skew
                long tsDiff = p2.packet.getTimestamp() - p1.packet.getTimestamp();
                long tsInNanos = TimeUnit.NANOSECONDS.convert((long) ((tsDiff / (float) samplingFrequency) * 1000f), TimeUnit.MILLISECONDS);
                // At 8000 Hz a timestamp step of 160 is 20 ms. If the packets arrived 21 ms apart,
                // skew drops by 1 ms.
                skew += tsInNanos - diff;
                maxJitter = Math.max((long) curAbs, maxJitter);
                res += curAbs;
            } else {
                abs.put(seq, 0f);
            }
            rcvTs.add(new SequencedTimestamp(p2.receivedNs, seq));
            prevSeq = seq;
        }

        // Counting out of order pkts
        int numOutOfOrder = 0;
        int curMinOutOfOrder = 0;
        int maxOutOfOrder = 0;
        int curOutOfOrder = 0;
        // Trace with offset 10 and arrivals 10, 11, 13, 12. 10 and 11 match, giving a run of 2 and
        // an expected 12. 13 breaks the run: count 1, max 2, min 2, expected 14. 12 breaks again:
        // count 2. The result is 2 breaks, with min and max both 2.
        for (SequencedTimestamp t : rcvTs) {
            if (t.sequence != offset) {
                numOutOfOrder++;
                maxOutOfOrder = Math.max(curOutOfOrder, maxOutOfOrder);
                if (curOutOfOrder > 1) {
                    if (curOutOfOrder < curMinOutOfOrder || curMinOutOfOrder == 0) {
                        curMinOutOfOrder = curOutOfOrder;
                    }
                }
                offset = t.sequence;
                curOutOfOrder = 0;
            } else {
                curOutOfOrder++;
            }
            offset++;
        }
        maxOutOfOrder = Math.max(curOutOfOrder, maxOutOfOrder);
        if (curOutOfOrder > 1) {
            if (curOutOfOrder < curMinOutOfOrder || curMinOutOfOrder == 0) {
                curMinOutOfOrder = curOutOfOrder;
            }
        }

        // When no run of more than one packet was followed by a break, the minimum falls back to
        // the maximum run.
        if (curMinOutOfOrder == 0 && maxOutOfOrder > 0) {
            curMinOutOfOrder = maxOutOfOrder;
        }
        Float mos = null;
        if (rttAvg >= 0 && absTotal > 0 && !abs.isEmpty()) {
            float avgAbsInMillis = (float) res / abs.size() / 1_000f / 1_000f;
            // With 500 expected and 490 received, loss is (1 - 0.98) * 100 = 2%.
            float packetLossPercent = (1 - (float) abs.size() / absTotal) * 100f;
            float effL = rttAvg + 2 * avgAbsInMillis + 10f;
            float initialR;
            // Example: rttAvg 40 and an average jitter of 5 ms give effL = 40 + 10 + 10 = 60, so R
            // = 93.2 - 1.5 = 91.7. With no loss, MOS = 1 + 3.2095 + 0.1689 ≈ 4.38.
            if (effL < 160) {
                initialR = 93.2f - (effL / 40);
            } else {
                initialR = 93.2f - ((effL - 120) / 10);
            }
            initialR = initialR - packetLossPercent * 2.5f;
            float MOS;

            //R Conversion Rules to MOS:
            if (initialR < 0) {
                MOS = 1;
            } else if (initialR > 0 && initialR < 100) {
                MOS = 1 + 0.035f * initialR + 0.000007f * initialR * (initialR - 60) * (100 - initialR);
            } else {
                MOS = 4.5f;
            }

            mos = CommonUtils.roundFloat(MOS, 2);
        }
        EDebug.l("RtpUtil::calculateQoS():: MOS -> " + mos);

        // TimeUnit conversion truncates, so a maximum below 1 ms reports 0.
        long outMaxJitter = TimeUnit.MILLISECONDS.convert(maxJitter, TimeUnit.NANOSECONDS);

        long outAvgJitter;
        if (abs.size() == 0) {
            outAvgJitter = -1;
        } else {
            outAvgJitter = TimeUnit.MILLISECONDS.convert(res / abs.size(), TimeUnit.NANOSECONDS);
        }

        long outSkew = TimeUnit.MILLISECONDS.convert(skew, TimeUnit.NANOSECONDS);
        long outMaxAbs = TimeUnit.MILLISECONDS.convert(maxAbs, TimeUnit.NANOSECONDS);

        long avgDelayExcesses;
        if (numExcesses == 0) {
            avgDelayExcesses = 0;
        } else {
            // Gaps of 150 ms and 130 ms give excesses of 50 + 30 = 80 ms over 2, an average of 40
            // ms.
            avgDelayExcesses = TimeUnit.MILLISECONDS.convert(resDiff, TimeUnit.NANOSECONDS) / numExcesses;
        }

        return new RtpQoSResult(outMaxJitter, outAvgJitter, outSkew, outMaxAbs, numOutOfOrder, curMinOutOfOrder, maxOutOfOrder, numExcesses, avgDelayExcesses, abs, absTotal, mos);
    }

    private static long computeDelayDelta(VoipStreamTester.ReceivedPacket p1, VoipStreamTester.ReceivedPacket p2, int freq) {
        // (r(i) - r(i-1)) - (s(i) - s(i-1))
        long tsDiff = p2.packet.getTimestamp() - p1.packet.getTimestamp();
        long tsInNanos = TimeUnit.NANOSECONDS.convert((long) ((tsDiff / (float) freq) * 1000f), TimeUnit.MILLISECONDS);
        // Returns nanoseconds. The value is positive when the arrival gap exceeds the gap implied
        // by the RTP timestamps.
        return p2.receivedNs - p1.receivedNs - tsInNanos;
    }

    /**
     * Spins rather than sleeps. With delayMillis 20 the deadline is now + 19, and the loop exits
     * once the clock passes it, about 20 ms later.
     */
    public static void preciseSleep(long delayMillis) {
        long timeout = System.currentTimeMillis() + (delayMillis - 1);
        while (timeout >= System.currentTimeMillis()) {
            // busy-wait
        }
    }

    /**
     * Compares by timestamp alone, so two entries with equal receive times compare as equal and a
     * TreeSet keeps only one of them.
     */
    public static final class SequencedTimestamp implements Comparable {
        long timestamp;
        int sequence;

        public SequencedTimestamp(long timestamp, int sequence) {
            this.timestamp = timestamp;
            this.sequence = sequence;
        }

        public int compareTimestamp(SequencedTimestamp t) {
            return Long.valueOf(timestamp).compareTo(t.timestamp);
        }

        @Override
        public int compareTo(Object object) {
            return compareTimestamp((SequencedTimestamp) object);
        }
    }
}
