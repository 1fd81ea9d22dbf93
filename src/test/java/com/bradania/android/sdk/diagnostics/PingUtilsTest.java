/*
 * Pings loopback with retries and checks only what holds on any host: one sample per attempt, -1
 * for failed attempts, a minimum that is either -1 or a real time, and no out-of-order packets.
 */
package com.bradania.android.sdk.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradania.android.sdk.Public.PingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingUtilsTest {

    @Test
    public void everyAttemptLeavesOneSampleAndFailuresNeverBecomeTheMinimum() {
        // Without a usable ping binary the ICMP run gives no minimum and the TCP fallback runs;
        // either way there is one sample per attempt and failed attempts stay -1.
        PingResult result = PingUtils.pingWithRetry("127.0.0.1", 3, 2, 0.2);
        // Three attempts, so three samples whatever the outcome.
        assertEquals(3, result.array.size());
        for (float sample : result.array) {
            assertTrue(sample == -1f || sample >= 0f);
        }
        assertTrue(result.min == -1f || result.min >= 0f);
        assertEquals(0, result.packetsOutOfOrder);
    }
}
