/*
 * Finds a player object inside an ad asynchronously. extractAsync starts a coroutine in the
 * config's scope. The coroutine first searches a view hierarchy, when the wanted class is a
 * ViewGroup type and the object is an Activity or ViewGroup, then falls back to an AdObjectFactory
 * lookup with the md value. The result is delivered on the config's dispatcher, or a DynamicPoller
 * retries the same extraction when nothing is found and poller params exist. Only the last job is
 * kept; cancelJob cancels and clears it.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerExtractor(
    val playerParams: PlayerConfig,
) : PlayerConfigLoader(playerParams) {
    /**
     * Holds the most recent job only; each extractAsync call replaces the reference.
     */
    private var job: Job? = null

    protected fun <T : Any> extractAsync(
        clazz: Class<T>,
        obj: Any,
        callback: (T?) -> Unit,
    ) {
        job =
            playerParams.coroutineScope.launch {
                // Cancellation is checked before and after the lookup, so a cancelled job stops
                // without calling back.
                ensureActive()
                val target = extract(clazz, obj)
                ensureActive()
                consume(target, clazz)

                // The callback runs on playerParams.dispatcher, not on the scope's own context.
                withContext(playerParams.dispatcher) {
                    when {
                        target != null -> callback(target)

                        // A null result with poller params hands off to polling; the callback then
                        // receives whatever the poller reports.
                        playerParams.pollerParams != null -> {
                            fetchCachedView(playerParams.pollerParams!!, clazz, obj, callback)
                        }

                        else -> callback(null)
                    }
                }
            }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> extract(
        clazz: Class<T>,
        obj: Any?,
    ): T? {
        // If the view search returns null, the factory lookup is tried on the same object.
        return if (isViewContainer(clazz, obj)) {
            val className = clazz.name
            val container =
                if (obj is Activity) {
                    ViewFinder.findView(obj, Array(1) { className })
                } else {
                    ViewFinder.findView(obj as? ViewGroup, Array(1) { className })
                }
            container as? T ?: lookupPlayer(clazz, obj)
        } else {
            lookupPlayer(clazz, obj)
        }
    }

    private fun <T> lookupPlayer(
        clazz: Class<T>,
        obj: Any?,
    ): T? = AdObjectFactory.findObject(playerParams.adCidType, clazz, obj, playerConfig.md)

    private fun <T> isViewContainer(
        clazz: Class<T>,
        obj: Any?,
    ): Boolean = ViewGroup::class.java.isAssignableFrom(clazz) && (obj is Activity || obj is ViewGroup)

    private fun <T> consume(
        target: T?,
        clazz: Class<T>,
    ) {
        target?.let { }
    }

    protected fun cancelJob() {
        job?.cancel()
        job = null
    }

    private fun <T : Any> fetchCachedView(
        dynamicPollerParams: DynamicPollerParams,
        clazz: Class<T>,
        obj: Any?,
        callback: (T?) -> Unit,
    ) {
        // Each poll reruns the full extract, view search included, on the original object.
        DynamicPoller.create(
            dynamicPollerParams = dynamicPollerParams,
            content = { extract(clazz, obj) },
            callback = { found -> callback(found) },
        )
    }
}
