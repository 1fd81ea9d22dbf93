/*
 * Wraps an InAppBidding object as an ad controller. It reads the media type, MRAID data, VAST XML
 * and response data from a PrebidMetaDataExtractor, and the ad unit, ad id, container and format
 * config from optional mediator data. onAdLoaded gives the extractor a weak reference to the
 * Prebid object fetched for this bidding. When mediator data is missing, the values fall back to
 * empty strings, AdSdk.NONE and a banner format config.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Represents an Ad implementation for Prebid InApp Bidding.
 */
class PrebidInAppBiddingAd(
    private val inAppBidding: InAppBidding,
    val dataExtractor: PrebidMetaDataExtractor,
    mediatorExtraData: MediatorExtraData? = null,
    val adObjectType: AdType2? = null,
) : BaseAdWrapper(),
    AdController {
    private val mediatorExtraData: MediatorExtraData? = mediatorExtraData

    /**
     * Returns the response data of the data extractor; the given object is not used.
     */
    override fun formatPayload(activity: Any?): String {
        val bidderName = dataExtractor.getResponseData()
        // A null response becomes an empty string.
        return bidderName.orEmpty()
    }

    fun clearBidding() {
    }

    override fun getSdk(): AdSdk =
        AdSdk.PREBID
    override fun getAdType(): AdType =
        dataExtractor.getMediaType()
    override fun getAdUnitId(): String =
        mediatorExtraData?.adUnitId.orEmpty()

    fun getPrebidAdId(): String? = dataExtractor.getMraidData()

    fun getMediatorAdId(): String? = mediatorExtraData?.adId

    override fun getContainer(): ViewGroup? =
        mediatorExtraData?.container

    fun getPrebidFormat(): String? = dataExtractor.getVastXml()

    val adFormatConfig: AdFormatConfig
        get() =
            mediatorExtraData?.adFormatConfig ?: AdFormatConfig(AdFormat.BANNER)

    override fun getMediationSdk(): AdSdk =
        mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun onAdLoaded(adObject: Any?) {
        dataExtractor.getPrebidResponse(
            WeakReference(PrebidObjectProvider.fetchPrebidObject(inAppBidding, mediatorExtraData)),
        )
    }

    fun getAdData(): Nothing? = null

    override fun releaseResources() {
        // Only a ViewGroup implementation can carry a hierarchy listener, so other kinds skip this
        // step. The base resources are released next and the mediator data last.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.releaseResources()
        mediatorExtraData?.release()
    }
}
