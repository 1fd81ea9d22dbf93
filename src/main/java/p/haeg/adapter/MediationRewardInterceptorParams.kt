/*
 * Bundles what a reward interceptor needs and holds the ad and reward listener weakly.
 * clearReferences empties both weak references so neither is kept alive.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

internal data class MediationRewardInterceptorParams<T : Any>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: AdConfig2,
    val weakRefOfRewardListener: WeakReference<T>?,
) {
    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
