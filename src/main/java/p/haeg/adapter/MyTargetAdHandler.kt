package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Passes MyTarget ad calls to the extractor for creative data and to mediatorExtraData for
 * placement and container details.
 */
internal class MyTargetAdHandler(
    adObject: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: MyTargetAdData
) : BaseAdWrapper(), AdController<Any, Any, Any, Any> {

    init {
        // Binds the ad right away so the extractor's data can be read as soon as the handler is
        // built.
        extractor.also {
            bindAdView(WeakReference(adObject))
        }
    }

    override fun getDataSource(): BidRequest<*> {
        return extractor
    }

    override fun getVoidData(): Void? = null

    override fun getUnusedData(): Void? = null

    override fun getDataKey(adObject: Any?): String {
        // Ads are keyed by creative id, so ads sharing a creative share a key.
        return extractor.creativeId
    }

    override fun clearAd() {
        extractor.release()
    }

    override fun getMediationInfo(): AdType2 = extractor.adType

    override fun getPlacementId(): String = extractor.source

    override fun getSdk(): AdSdk = AdSdk.MYTARGET

    override fun getAdType(): AdType = extractor.mediaType

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getMediatorName(): String = mediatorExtraData.mediatorName

    /**
     * Null when the mediator's ad view is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.adView as? ViewGroup

    override fun getAdSize(): AdSize = mediatorExtraData.getAdSize(adFormat)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(adView: Any?) {
        // Binds the stored ad view, not the argument; does nothing when that view is gone.
        getAdView()?.let { extractor.bindAdView(it) }
    }

    override fun releaseResources() {
        // Releases base state first, then extractor and mediator data.
        super.releaseResources()
        extractor.clear()
        mediatorExtraData.releaseResources()
    }
}
