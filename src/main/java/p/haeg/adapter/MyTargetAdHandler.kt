/*
 * Wraps a MyTarget ad object for the mediation layer, delegating ad info, creative id, placement
 * and ad type to the MyTargetAdData extractor and taking unit id, container and mediator from the
 * MediatorExtraData. Construction stores a weak reference to the ad and loads the extractor right
 * away. onAdLoaded reloads it from the wrapper's current ad object, and releaseResources frees the
 * base wrapper, the extractor and the extra data in that order.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MyTargetAdHandler(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: MyTargetAdData
) : BaseAdWrapper(), AdController {

    init {
        extractor.also {
            adRef = WeakReference(adObject)
            it.loadData(WeakReference(adObject))
        }
    }

    override fun getAdInfo(): AdDataHolder<*> {
        return extractor
    }

    fun getVoidData(): Void? = null

    fun getUnusedData(): Void? = null

    override fun formatPayload(adObject: Any?): String {
        return extractor.getCreativeId()
    }

    fun clearAd() {
        extractor.release()
    }

    fun getMediationInfo(): AdType2 = extractor.getNativeAdType()

    override fun getPlacement(): String? = extractor.getSource()

    override fun getSdk(): AdSdk = AdSdk.MYTARGET

    override fun getAdType(): AdType = extractor.getMediaType()

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId.orEmpty()

    fun getMediatorName(): String = mediatorExtraData.mediatorSdk.name

    /**
     * Null unless the mediator's ad object is itself a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.adObject as? ViewGroup

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(adView: Any?) {
        // Nothing is reloaded while the wrapper's ad object is null.
        adObject?.let { extractor.loadData(WeakReference(it)) }
    }

    override fun releaseResources() {
        super.releaseResources()
        extractor.release()
        mediatorExtraData.release()
    }
}
