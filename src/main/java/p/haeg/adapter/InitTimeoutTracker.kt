/*
 * Two volatile fields are shared across threads. setTimeout stores the limit and the start time,
 * and start compares the time elapsed since then against that limit.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Measures the first initialization against the publisher's timeout: the clock starts with
 * setTimeout and start, called once the configuration arrived, logs an init that took longer.
 */
object InitTimeoutTracker {
    @Volatile
    private var timeoutMillis = 0L
    @Volatile
    private var startedAt = 0L

    fun setTimeout(timeout: Long) {
        timeoutMillis = timeout
        startedAt = System.currentTimeMillis()
    }

    fun start(dispatcher: CoroutineDispatcher) {
        val elapsed = System.currentTimeMillis() - startedAt
        // A timeout of zero or less, including the 0 left before setTimeout runs, skips the check.
        // For example, a 3000 ms timeout logs at 3500 ms elapsed but not at exactly 3000 ms.
        if (timeoutMillis <= 0 || elapsed <= timeoutMillis) return
        DispatcherHolder.getSharedScope().launch(dispatcher) {
            DebugLog.log(ErrorType.CONFIG_FAILED, "Init took $elapsed ms, over the timeout of $timeoutMillis ms")
        }
    }
}
