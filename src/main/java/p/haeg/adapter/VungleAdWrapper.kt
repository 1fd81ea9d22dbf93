/*
 * A Vungle ad wrapper that leaves the creative to its VungleAdPayload: type, unit id, creative id
 * and loaded data all come from it. The mediator data serves as the fallback unit id and supplies
 * the container.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * A Vungle ad of any format as the engine holds it: the ad is held weakly and its data is read by
 * the payload extractor once it has loaded; unit and mediator come from the mediator data.
 */
class VungleAdWrapper(
    ad: Any?,
    private val mediatorExtraData: MediatorExtraData,
    private val adFormat: AdFormat,
    private val payload: VungleAdPayload,
) : BaseAdWrapper(), AdController {

    init {
        adRef = WeakReference(ad)
    }

    override fun getSdk(): AdSdk = AdSdk.VUNGLE

    override fun getAdInfo(): AdDataHolder<*> = payload

    override fun getAdType(): AdType = payload.getAdType()

    /**
     * The payload's unit id wins; otherwise the mediator's, or empty text when both are null.
     */
    override fun getAdUnitId(): String = payload.unitId ?: mediatorExtraData.adUnitId.orEmpty()

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getContainer(): ViewGroup? = mediatorExtraData.container

    /**
     * The argument isn't read; the result is always the held payload's creative id.
     */
    override fun formatPayload(payload: Any?): String = this.payload.getCreativeId()

    override fun onAdLoaded(adObject: Any?) {
        // Loads from the weak reference set in init, not from the argument; with no reference
        // nothing is loaded.
        adRef?.let { getAdInfo().loadData(it) }
    }

    override fun releaseResources() {
        super.releaseResources()
        payload.clearData()
        mediatorExtraData.release()
    }
}
