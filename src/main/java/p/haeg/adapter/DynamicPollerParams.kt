/*
 * Carries a poller's timing, retry, scope and dispatcher settings, plus an optional config key and
 * version. Timing values are in milliseconds.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DynamicPollerParams(
    val timeoutMs: Long = 0,
    val pollIntervalMs: Long = 150L,
    val retryCount: Int = 3,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val configKey: String? = null,
    val configVersion: String? = null
) {
    /**
     * Lets callers pass the config key and version positionally without dispatchers, and fixes
     * both dispatchers to Dispatchers.Default, matching the primary defaults.
     */
    constructor(
        timeoutMs: Long,
        pollIntervalMs: Long,
        retryCount: Int,
        coroutineScope: CoroutineScope,
        configKey: String?,
        configVersion: String?
    ) : this(
        timeoutMs = timeoutMs,
        pollIntervalMs = pollIntervalMs,
        retryCount = retryCount,
        coroutineScope = coroutineScope,
        pollerDispatcher = Dispatchers.Default,
        callbackDispatcher = Dispatchers.Default,
        configKey = configKey,
        configVersion = configVersion
    )
}
