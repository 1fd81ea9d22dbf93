/*
 * Runs an AnrWatchDog thread against Robolectric's main looper in two cases. In the first the
 * looper is left alone and the listener must fire exactly once. In the second the looper is
 * drained every 10 ms and nothing may be reported. Each test interrupts and joins the thread in
 * finally, so a running watchdog does not outlive its test.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnrWatchDogTest {

    @Test
    public void aStalledMainThreadIsReportedOnce() throws Exception {
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<AnrReport> report = new AtomicReference<>();
        AtomicInteger count = new AtomicInteger();
        // The listener may run off the test thread, so the first report, the call count and the
        // wake-up signal go into a latch and atomics that the test thread reads.
        AnrWatchDog watchDog = new AnrWatchDog(50).setListener(r -> {
            report.set(r);
            count.incrementAndGet();
            reported.countDown();
        });
        watchDog.start();
        try {
            // The main looper is not run here, so the watchdog's tick never executes.
            assertTrue(reported.await(5, TimeUnit.SECONDS));
            // Waits 300 ms, about six more 50 ms periods, so that a repeated report for the same
            // stall would raise the count above 1.
            Thread.sleep(300);
            assertNotNull(report.get());
            assertEquals(1, count.get());
        } finally {
            watchDog.interrupt();
            watchDog.join(1000);
        }
    }

    @Test
    public void aResponsiveMainThreadIsNotReported() throws Exception {
        AtomicInteger count = new AtomicInteger();
        AnrWatchDog watchDog = new AnrWatchDog(100).setListener(r -> count.incrementAndGet());
        watchDog.start();
        try {
            // The 600 ms window covers six 100 ms periods, and idling the main looper every 10 ms
            // lets each posted tick run well before its period ends.
            long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(600);
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, count.get());
        } finally {
            watchDog.interrupt();
            watchDog.join(1000);
        }
    }
}
