/*
 * Drives DynamicPoller on a supervisor scope over Dispatchers.Default, which the After hook
 * cancels. The poll helper starts a poller with the given timeout, a 5 ms interval and retry count
 * 2. It returns the value the callback delivered and whether the callback fired within 5 s. The
 * poller keeps calling the supplier while it returns null and delivers null once the timeout
 * passes.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class DynamicPollerTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() = scope.cancel()

    private fun poll(timeoutMs: Long, content: () -> String?): Pair<String?, Boolean> {
        val done = CountDownLatch(1)
        val result = AtomicReference<String?>()
        DynamicPoller.create(
            DynamicPollerParams(timeoutMs = timeoutMs, pollIntervalMs = 5, retryCount = 2, coroutineScope = scope),
            content,
        ) {
            result.set(it)
            done.countDown()
        }
        val delivered = done.await(5, TimeUnit.SECONDS)
        return result.get() to delivered
    }

    @Test
    fun pollsUntilContentArrives() {
        val calls = AtomicInteger()
        // The supplier returns null three times and "creative" on the fourth call. The poller
        // delivers that value and stops, so the count is exactly 4, which shows that retryCount 2
        // does not end the poll after two null results.
        val (value, delivered) = poll(3_000) { if (calls.incrementAndGet() < 4) null else "creative" }
        assertTrue(delivered)
        assertEquals("creative", value)
        assertEquals(4, calls.get())
    }

    @Test
    fun timeoutDeliversNull() {
        val calls = AtomicInteger()
        // The supplier always returns null, so only the 200 ms timeout can end the poll. The
        // callback still fires, with null, after more than one call.
        val (value, delivered) = poll(200) { calls.incrementAndGet(); null }
        assertTrue(delivered)
        assertNull(value)
        assertTrue(calls.get() > 1)
    }
}
