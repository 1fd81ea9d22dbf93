/*
 * Wraps a loaded Bigo rewarded ad for the SDK, holds the ad weakly and answers ad queries from two
 * sources. The creative id and ad type come from the extractor, while the unit, placement,
 * container and mediator come from the mediator data. onAdLoaded fills the extractor from the held
 * reference, so values read from the extractor reflect the ad only once it has run.
 * releaseResources drops the reference and clears both sources.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoRewardedAdLoader(
    ad: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor<Any>,
) : BaseAdWrapper(), AdController {

    init {
        // Held weakly so that this wrapper does not keep the ad object reachable.
        adRef = WeakReference(ad)
    }

    override fun formatPayload(adObject: Any?): String {
        return extractor.getCreativeId()
    }

    fun getExtractor(): AdDataHolder<Any> {
        return extractor
    }

    fun resetExtractor() {
        extractor.clearData()
    }

    override fun getAdInfo(): AdDataHolder<*> {
        return extractor
    }

    fun getAdKey(): String {
        return extractor.getCreativeId()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    fun getAdPrefix(): String {
        return ""
    }

    override fun getAdType(): AdType {
        return extractor.getAdType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId.orEmpty()
    }

    override fun getNetworkPlacement(): String? {
        return mediatorExtraData.placementId
    }

    override fun getContainer(): ViewGroup? {
        // Null when the mediator data has no container.
        return mediatorExtraData.container
    }

    fun getAdFingerprint(): String {
        return extractor.getCreativeId()
    }

    fun getAdSize(): AdFormatConfig {
        // Falls back to a config built from adFormat alone when the mediator data carries none.
        return mediatorExtraData.adFormatConfig ?: AdFormatConfig(adFormat)
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun onAdLoaded(adObject: Any?) {
        adRef?.let {
            // Passes the weak reference itself, not the ad; nothing is loaded once
            // releaseResources has set adRef to null.
            extractor.loadData(it)
        }
    }

    override fun releaseResources() {
        // The superclass release runs first, then the reference, the mediator data and the
        // extractor are cleared in turn.
        super.releaseResources()

        adRef?.clear()
        adRef = null
        mediatorExtraData.release()
        extractor.clearData()
    }

}
