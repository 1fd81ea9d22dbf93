package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Ad data is read through the extractor, while unit, placement, container and size come from
 * mediatorExtraData.
 */
class BigoRewardedAdLoader(
    ad: Any,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor<Any>,
) : BaseAdWrapper(), AdController {

    /**
     * The ad is held weakly, so getAdReference can yield null once the ad is collected or
     * released.
     */
    init {
        setAdReference(WeakReference(ad))
    }

    /**
     * The id comes from the extractor, and the adObject argument is ignored.
     */
    override fun extractId(adObject: Any?): String {
        return extractor.getId()
    }

    override fun getExtractor(): AdDataHolder<Any> {
        return extractor
    }

    override fun resetExtractor() {
        extractor.reset()
    }

    override fun getAdInfo(): AdHtmlType {
        return extractor.getAdInfo()
    }

    override fun getAdKey(): String {
        return extractor.getAdKey()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    override fun getAdPrefix(): String {
        return ""
    }

    override fun getAdType(): AdType {
        return extractor.getAdType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdDataString(): String? {
        return mediatorExtraData.placementId
    }

    override fun getContainer(): ViewGroup? {
        // Null when the container is not a ViewGroup.
        return mediatorExtraData.container as? ViewGroup
    }

    override fun getAdFingerprint(): String {
        return extractor.getFingerprint()
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    /**
     * Loads from the stored reference, not the argument, so it does nothing after
     * releaseResources.
     */
    override fun onAdLoaded(adObject: Any?) {
        getAdReference()?.let {
            extractor.loadData(it)
        }
    }

    /**
     * The base release runs first, then the reference is dropped before the extra data and
     * extractor are cleared.
     */
    override fun releaseResources() {
        super.releaseResources()

        getAdReference()?.clear()
        setAdReference(null)
        mediatorExtraData.clearData()
        extractor.clearData()
    }

}
