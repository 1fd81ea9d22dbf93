package p.haeg.adapter

import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Polls content with a growing delay until it returns non-null or the timeout ends, then learns a
 * starting delay for next time.
 */
internal class DynamicPoller<T> private constructor(val params: DynamicPollerParams) {

    private var pollingJob: Job? = null
    private var currentDuration: Long = params.pollIntervalMs
    private var pollCount: Int = 0
    /**
     * Without a storage name, nothing is loaded or saved and the initial duration is used.
     */
    private val storageKey = params.configKey?.let { "dynamic_poller_durations_$it" }
    private var storedDurations: DynamicPollerStats? = null

    companion object DynamicPollerFactory {
        fun <T> create(
            dynamicPollerParams: DynamicPollerParams,
            content: () -> T?,
            callback: (T?) -> Unit
        ): DynamicPoller<T> {
            val poller = DynamicPoller<T>(dynamicPollerParams)
            poller.start(content, callback)
            return poller
        }
    }

    fun start(
        content: () -> T?,
        callback: (T?) -> Unit
    ): DynamicPoller<T> {
        pollingJob = params.coroutineScope.launch(params.pollerDispatcher) {
            // The initial delay never reaches the timeout
            currentDuration = loadStoredDuration().coerceAtMost(
                params.timeoutMs - 100
            )

            val (result, duration) = startPollingWithTimeoutAndMeasureDuration(content)

            // The result, null on timeout, is delivered on the configured dispatcher; the duration
            // is saved afterwards.
            withContext(params.callbackDispatcher) {
                recordPollResult(result, duration)
                callback(result)
            }

            saveDuration(duration)
        }
        return this
    }

    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun recordPollResult(data: T?, duration: Long) {
        if (data != null) {
        }
    }

    private fun saveDuration(duration: Long) {
        // A duration of -1 marks a timeout and is never saved.
        if (duration >= 0 && storageKey != null && !storageKey.isBlank() && storedDurations != null) {
            storedDurations?.addDuration(duration)
            val json = Gson().toJson(storedDurations)
            LocalStorage.getInstance().putString(storageKey!!, json)
        }
    }

    // Reads the durations persisted for this poller and derives the initial delay from them
    private fun loadStoredDuration(): Long {
        if (storageKey != null) {
            if (storageKey.isBlank()) {
                return currentDuration
            }
            val data = LocalStorage.getInstance().getString(storageKey, null)
            storedDurations =
                data?.let { json -> Gson().fromJson(json, DynamicPollerStats::class.java) }

            return if (storedDurations != null) {
                // Stored data in the past shapes the delay; if nothing is stored, fresh durations
                // are created so this run can be saved.
                storedDurations?.averageOrDefault(currentDuration)!!
            } else {
                storedDurations = DynamicPollerStats()
                currentDuration
            }
        } else {
            return currentDuration
        }
    }


    private suspend fun startPollingWithTimeoutAndMeasureDuration(content: () -> T?): Pair<T?, Long> {
        val startTime = System.currentTimeMillis()
        val result = startPollingWithTimeout(content)
        val duration = System.currentTimeMillis() - startTime
        // The measured duration includes the initial delay and every backoff delay.
        return result to if (result != null) duration else -1
    }

    private suspend fun startPollingWithTimeout(
        content: () -> T?,
    ): T? {
        return withTimeoutOrNull<T?>(params.timeoutMs) {
            if (!isActive) return@withTimeoutOrNull null

            // The first call to content happens only after the learned delay.
            delay(currentDuration)
            while (true) {
                val result = content()
                if (result != null) return@withTimeoutOrNull result

                currentDuration = computeBackoff(currentDuration, params.retryCount)
                if (!isActive) return@withTimeoutOrNull null

                delay(currentDuration)
            }
            @Suppress("UNREACHABLE_CODE")
            null
        }
    }

    // Every backoffStep-th poll doubles the delay
    private fun computeBackoff(currentDuration: Long, backoffStep: Int): Long {
        pollCount++
        return if (pollCount % backoffStep == 0) {
            // A zero delay cannot double, so it grows to the poll count instead; for example, with
            // step 2 the delays are 0, 2, 2, 4, 4, 8.
            if (currentDuration == 0L) pollCount.toLong() else currentDuration * 2
        } else {
            currentDuration
        }
    }

}
