/*
 * Runs data-producing functions on a coroutine and caches their non-null results by key. It then
 * fills each waiting AdContext from that cache before calling its callback. launchEnrichments
 * either answers straight from the cache or queues the request through enqueue. While a job runs,
 * later requests only add their callback, and their own functions are not run. When the job
 * finishes, every queued callback is removed and dispatched.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class DataEnricherTask(private val coroutineDispatcher: CoroutineDispatcher) {

    /**
     * Pending requests; an entry is dispatched only by the handler that removes it, so each is
     * answered once.
     */
    private val callbacks = CopyOnWriteArrayList<EnrichmentCallbackData>()
    /**
     * Shared by all requests, so values cached by one job serve every later call.
     */
    private val resultCache = ConcurrentHashMap<EnricherKey, Any>()

    @Volatile
    private var enrichmentJob: Job? = null

    /**
     * Synchronized so that checking enrichmentJob and launching a new one cannot interleave
     * between two callers.
     */
    @Synchronized
    private fun enqueue(adContext: AdContext, callback : EnrichmentCallback, enricherKeys: List<EnricherKey>, dataEnricherFunctions: List<DataEnricherParams>) {
        callbacks.add(EnrichmentCallbackData(adContext, callback, enricherKeys))
        // A job is still running, so this callback waits for its completion.
        if (enrichmentJob?.isCompleted == false) return

        enrichmentJob = launchCoroutine(dataEnricherFunctions).also { job ->
            job?.invokeOnCompletion {
                // remove returns true only for an entry still present, which guards against
                // dispatching an entry twice.
                callbacks.forEach { if (callbacks.remove(it)) dispatchCallback(it) }
            }
        }
    }

    private fun launchCoroutine(dataEnricherFunctions: List<DataEnricherParams>): Job {
        return DispatcherHolder.getSharedScope().launch(coroutineDispatcher) {
            for (function in dataEnricherFunctions) {
                // A null result is skipped, so its key stays absent from the cache.
                function.function.invoke()?.let { result ->
                    try {
                        resultCache[function.type] = result
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
            }
        }
    }

    /**
     * Fills the caller's AdContext from cached values for its keys, then notifies that caller.
     */
    private fun dispatchCallback(data: EnrichmentCallbackData) {
        DataEnricher.enrichData(
            data.params,
            data.enricherKeys,
            resultCache
        )
        data.callback.onAdDataReceived(data.params)
    }

    fun launchEnrichments(
        adContext: AdContext,
        dataEnricherCallback: EnrichmentCallback,
        vararg enrichments: Pair<EnricherKey, () -> Any?>
    ) {
        // Keys and functions keep the vararg order, and the job runs the functions in that order.
        val enricherKeys = ArrayList<EnricherKey>(enrichments.size)
        for (enricher in enrichments) {
            enricherKeys.add(enricher.first)
        }

        val dataEnricherFunctions = ArrayList<DataEnricherParams>(enrichments.size)
        for (enricher in enrichments) {
            dataEnricherFunctions.add(
                DataEnricherParams(
                    enricher.first,
                    enricher.second
                )
            )
        }

        // Once anything is cached and no job is running, these functions are never run; callers
        // are answered at once from the cache.
        if (resultCache.isEmpty() || enrichmentJob?.isCompleted == false) {
            enqueue(adContext, dataEnricherCallback, enricherKeys, dataEnricherFunctions)
        } else {
            // For example, a second request arriving after a finished job gets only what the
            // earlier job cached for its keys.
            DataEnricher.enrichData(adContext, enricherKeys, resultCache)
            dataEnricherCallback.onAdDataReceived(adContext)
        }
    }
}
