/*
 * Feeds hand-built RTP packet maps to the quality calculator and checks the counts, jitter, loss
 * and MOS it derives. One stream is steady and the other has a gap in the middle.
 */
package com.bradania.android.sdk.VoIP.Rtp;

import static org.junit.Assert.assertEquals;

import com.bradania.android.sdk.Public.PayloadType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QualityCalculatorTest {

    /** Packets of an 8 kHz stream, 20 ms apart on the wire and in RTP time, parsed from bytes. */
    private static Map<Integer, VoipStreamTester.ReceivedPacket> stream(int... seqs) {
        Map<Integer, VoipStreamTester.ReceivedPacket> map = new HashMap<>();
        for (int seq : seqs) {
            // Sequence n gets RTP timestamp 160·n, which is 160 samples of 8 kHz audio per packet.
            // RTP spacing is therefore 20 ms, matching the 20 ms receive spacing below, so jitter
            // stays 0.
            RtpPacket sent = new RtpPacket(PayloadType.PCMU, 0, new long[]{}, seq, 160L * seq, 42);
            sent.setPayload(new byte[160]);
            // Round-tripping through toBytes means the calculator sees packets parsed from the
            // wire format, not the objects built above.
            RtpPacket received = new RtpPacket(sent.toBytes());
            map.put(received.getSequenceNumber(), new VoipStreamTester.ReceivedPacket(received, 20_000_000L * seq));
        }
        return map;
    }

    @Test
    public void steadyStreamScoresHighAndLossLowersTheScore() {
        // Ten received packets against ten expected means no loss and no breaks.
        RtpQoSResult clean = QualityCalculator.calculateQoS(stream(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), 1, 8000, 10, 20f);
        assertEquals(10, clean.receivedPackets);
        assertEquals(0, clean.maxJitter);
        assertEquals(0, clean.outOfOrder);
        assertEquals(0f, clean.getPacketLossPercentage(), 0.001f);
        // R = 93.2 - (20 + 10) / 40 = 92.45 gives MOS 4.39
        assertEquals(4.39f, clean.mos, 0.001f);

        // two of twelve lost in the middle: one break in the run, R drops by 2.5 per lost percent
        RtpQoSResult lossy = QualityCalculator.calculateQoS(stream(1, 2, 3, 4, 5, 8, 9, 10, 11, 12), 1, 8000, 12, 20f);
        assertEquals(10, lossy.receivedPackets);
        // The jump from 5 to 8 counts as one break, and the longest run is 1 to 5. Two lost of
        // twelve expected gives 2 / 12 = 16.67 percent.
        assertEquals(1, lossy.outOfOrder);
        assertEquals(5, lossy.maxSequential);
        assertEquals(16.67f, lossy.getPacketLossPercentage(), 0.01f);
        assertEquals(2.62f, lossy.mos, 0.001f);
    }
}
