/*
 * Checks ExponentialBackoffRetry: the first retry raises the timeout to 5000 ms and returns, while
 * the second rethrows the very exception it was given, having still doubled the timeout to 10000
 * ms.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExponentialBackoffRetryTest {

    @Test
    public void timeoutGrowsAndSecondRetryThrows() throws Exception {
        ExponentialBackoffRetry retry = new ExponentialBackoffRetry();
        RequestException error = new RequestException();

        retry.retry(error);
        assertEquals(5000, retry.getTimeoutMs());
        try {
            retry.retry(error);
            fail();
        } catch (RequestException e) {
            assertSame(error, e);
        }
        assertEquals(10000, retry.getTimeoutMs());
    }
}
