/*
 * Per-ad verification tracking. track builds an AdContext from the wrapper's unit, SDK, placement
 * and ad id, and may let an AdDataListener fill it in asynchronously. It then posts
 * ON_PARAMS_READY in the given scope and runs the registered callbacks. One atomic flag gates both
 * steps, so stop or releaseResources turns off a reply that is still pending.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The verification tracking of one wrapped ad: gathers the ad's context from its wrapper, has the
 * data listener enrich it, posts it as ready on the ad's event bus and tells whoever waits for it.
 * Tracking runs only when it is switched on and verification was asked for.
 */
class TrackingHelper(
    private val adFormat: AdFormat,
    adObject: Any?,
    private val eventBus: EventBus,
    verificationEnabled: Boolean,
    private val scope: CoroutineScope,
    initTracking: Boolean
) {
    /**
     * Off from the start unless both flags are true; once stop clears it, nothing in this class
     * sets it again.
     */
    private val tracking = AtomicBoolean(initTracking && verificationEnabled)
    private val trackedCallbacks = CopyOnWriteArrayList<() -> Unit>()

    fun onTracked(callback: () -> Unit) {
        trackedCallbacks.add(callback)
    }

    fun track(adId: String?, adapter: AdWrapper2?, adHtmlType: AdHtmlType?, adDataListener: AdDataListener?) {
        if (!tracking.get() || adapter == null) return
        val adContext = AdContext(adapter.adUnitId, adapter.sdk).apply {
            adFormat = this@TrackingHelper.adFormat
            tag = adapter.placement
            details = adId
        }
        if (adDataListener == null) onAdData(adContext)
        else adDataListener.onAdData(adContext) { onAdData(it) }
    }

    private fun onAdData(adContext: AdContext) {
        // Checked again because the listener may answer after stop.
        if (!tracking.get()) return
        scope.launch { eventBus.post(AdEventType.ON_PARAMS_READY, adContext) }
        // Callbacks run at once on the replying thread, without waiting for the launched post.
        trackedCallbacks.forEach { it() }
    }

    fun stop() = tracking.set(false)

    fun releaseResources() {
        stop()
        trackedCallbacks.clear()
    }
}
