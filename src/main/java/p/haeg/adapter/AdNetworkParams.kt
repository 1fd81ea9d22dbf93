/*
 * Bundles what an ad network adapter needs for one ad: the reporting bridge, mediator data, event
 * bus, optional listeners and bidding, and a coroutine scope created per instance. The ad view is
 * held only weakly and can be swapped with setAdView. release tears all of it down and cancels the
 * scope, so coroutines cannot be launched on this instance afterwards.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

class AdNetworkParams(
    val eventsBridge: AdVerificationReporter,
    val mediatorExtraData: MediatorExtraData,
    adView: Any?,
    val eventBus: EventBus,
    val listener: AHListener<*>? = null,
    val verificationListener: AdVerificationListener? = null,
    val bidding: InAppBidding? = null
) {
    val scope: CoroutineScope = DispatcherHolder.createScope()
    var container: ViewGroup? = null

    /**
     * A weak reference, so this holder does not keep the ad view alive; adView returns null once
     * the view is collected or after release.
     */
    private var adViewRef: WeakReference<Any> = WeakReference(adView)

    val hasBidding: Boolean
        get() = bidding != null

    var adData: AdDataHolder<*>? = null

    val adView: Any?
        get() = adViewRef.get()

    var adId = ""

    fun setAdView(adView: Any) {
        this.adViewRef = WeakReference(adView)
    }

    fun release() {
        mediatorExtraData.release()
        adViewRef.clear()
        verificationListener?.onRelease()
        adData = null
        scope.cancel()
    }

    companion object {
        fun create() = AdNetworkParams(
            eventsBridge = AdVerificationReporter(),
            mediatorExtraData = MediatorExtraData(AdSdk.NONE, Any(), AdFormat.BANNER),
            adView = null,
            eventBus = EventBus(DispatcherHolder.createScope()),
        )
    }
}
