/*
 * Runs synchronizeConfigCoroutines with in-memory services, and the callback puts each round's
 * SyncResult into a blocking queue. The first round reports SUCCESS and later rounds
 * SUCCESS_PERIODIC. Disabled services are never synced, and a FAILURE_AND_STOP result ends the
 * loop after a single sync. The After hook cancels the loop, which would otherwise keep running
 * between tests.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ConfigSynchronizerTest {

    /**
     * A service that returns a fixed result every time and counts its sync calls, so the test can
     * tell which services the loop actually called.
     */
    private class Service(private val enabled: Boolean, private val result: SyncResult) : AhService {
        val syncs = AtomicInteger()
        override fun isEnabled() = enabled
        override suspend fun sync(ahCallback: AhCallback): SyncResult {
            syncs.incrementAndGet()
            return result
        }
        override fun markStarted() {}
        override fun getDelay() = 20L
        override fun prepare() {}
    }

    /**
     * Each poll waits up to its timeout for the next round, so the queue records the results in
     * order.
     */
    private val results = LinkedBlockingQueue<SyncResult>()
    private val callback = object : AhCallback {
        override fun onSyncResult(result: SyncResult?) {
            results.add(result)
        }
    }

    @After
    fun stop() = cancelSynchronization()

    @Test
    fun firstRoundIsSuccessThenPeriodicAndDisabledServicesAreSkipped() {
        val enabled = Service(true, SyncResult.SUCCESS)
        val disabled = Service(false, SyncResult.SUCCESS)
        synchronizeConfigCoroutines(Dispatchers.IO, Dispatchers.IO, callback, enabled, disabled)
        assertEquals(SyncResult.SUCCESS, results.poll(5, TimeUnit.SECONDS))
        assertEquals(SyncResult.SUCCESS_PERIODIC, results.poll(5, TimeUnit.SECONDS))
        // The disabled service was passed in alongside the enabled one but was never synced.
        assertEquals(0, disabled.syncs.get())
    }

    @Test
    fun aServiceThatFailsAndStopsEndsTheLoop() {
        val failing = Service(true, SyncResult.FAILURE_AND_STOP)
        synchronizeConfigCoroutines(Dispatchers.IO, Dispatchers.IO, callback, failing)
        assertEquals(SyncResult.FAILURE_AND_STOP, results.poll(5, TimeUnit.SECONDS))
        // No further result within 300 ms, together with exactly one sync, shows that no periodic
        // round follows the stop.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS))
        assertEquals(1, failing.syncs.get())
    }
}
