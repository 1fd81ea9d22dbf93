/*
 * Wraps an Amazon bid as a banner ad whose details come mostly from the optional mediator data.
 * When that data is null it falls back to NONE, banner format or empty strings. The bid id and
 * creative id are looked up through AmazonBidStore on each call instead of being cached.
 */
package p.haeg.adapter

import com.amazon.device.ads.DTBAdResponse
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import android.view.ViewGroup

class AmazonBannerAdNetwork(
    private val inAppBidding: InAppBidding,
    private val amazonConfig: AdConfigParser,
    private val mediatorExtraData: MediatorExtraData?,
) : BaseAdWrapper(), AdController {

    override fun getAdType(): AdType {
        return AdType.MRAID
    }

    override fun getPlacement(): String? {
        return mediatorExtraData?.placementId
    }

    fun getBidId(): String {
        return AmazonBidStore.loadBid(inAppBidding, mediatorExtraData)?.bidId.orEmpty()
    }

    override fun getContainer(): ViewGroup? =
        mediatorExtraData?.container

    fun getAdSize(): AdFormatConfig {
        return mediatorExtraData?.adFormatConfig ?: AdFormatConfig(AdFormat.BANNER)
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData?.adUnitId.orEmpty()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.AMAZON
    }

    /**
     * Removes the hierarchy listener only when the bidding object is itself a ViewGroup, then runs
     * the base cleanup before releasing the mediator data.
     */
    override fun releaseResources() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.releaseResources()
        this.mediatorExtraData?.release()
    }

    override fun formatPayload(source: Any?): String {
        val response: DTBAdResponse? = AmazonBidStore.loadBid(inAppBidding, mediatorExtraData)
        return response?.crid.orEmpty()
    }

    /**
     * A null context, a null html and a blank string such as only spaces all count as empty.
     */
    fun isMarkupEmpty(adContext: AdContext?): Boolean {
        return adContext?.html?.isBlank() ?: true
    }

    fun resetState() {}

    val emptyView: Nothing?
        get() = null

    fun getNoData(): Nothing? {
        return null
    }

    override fun onAdLoaded(source: Any?) {}

}
