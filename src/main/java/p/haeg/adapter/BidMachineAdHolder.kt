/*
 * Reads the creative id and render type from a BidMachine ad and, for formats other than banner,
 * the ad markup as well. After a non-blank creative id has been stored, later loadData calls
 * return at once. Markup that begins with an XML declaration marks the ad as VAST, and isVast
 * reports that.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import java.lang.ref.WeakReference

class BidMachineAdHolder(
    private val adFormat: AdFormat,
    private val config: JsonConfigParser
) : AdExtractor<Any>() {
    override fun getData(): Nothing? = null

    private var creativeId: String = ""
    /**
     * Starts as MRAID and changes to VIDEO only when the auction result reports a video creative
     * format.
     */
    private var renderType: AdType = AdType.MRAID

    private var adMarkup: String? = null
    private var adType: AdDataType = AdDataType.MRAID


    override fun loadData(weakAdView: WeakReference<Any>) {

        // A blank id means nothing has been read yet, or the auction result gave no id, so the
        // load is tried again.
        if (!creativeId.isBlank()) return
        // Returns before any BidMachine type is touched when that class cannot be found at
        // runtime.
        if (!ClassChecker.isClassAvailable("io.bidmachine.BidMachineAd")) return
        val adView: BidMachineAd<*, *, *, *, *, *> = weakAdView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return
        detectVideoFormat(adView)
        creativeId =adView.auctionResult?.creativeId?: "";

        if (adFormat != AdFormat.BANNER) {
            // The raw value is expected to be a map. The markup is the string stored in it under
            // the configured data key. Any other shape leaves adMarkup unchanged.
            TagResolver.resolve<BidMachineAd<*, *, *, *, *, *>?>(getReflectionId(), adView,
                config.dataConfig.key, config.dataConfig.md)?.rawValue?.let { rawValue ->
                adMarkup = (rawValue as? Map<*, *>)?.let { it[config.dataConfig.key] as? String }
                adMarkup?.run {
                    // Markup that does not start this way keeps the MRAID default for adType.
                    if (startsWith("<?xml")) adType = AdDataType.VAST
                }
            }
        }
    }

    private fun detectVideoFormat(adView: BidMachineAd<*, *, *, *, *, *>) {
        if (!ClassChecker.isClassAvailable("io.bidmachine.CreativeFormat")) return
        if (adView.auctionResult?.creativeFormat == CreativeFormat.Video) {
            renderType = AdType.VIDEO
        }

    }

    override fun getCreativeId(): String {
        return creativeId
    }

    override fun getAdType(): AdType {
        return renderType
    }

    /**
     * Interstitials resolve with UNCACHEABLE, and every other format resolves with
     * BID_MACHINE_DATA_OBJECT.
     */
    fun getReflectionId(): AdCidType = if (adFormat == AdFormat.INTERSTITIAL)
        AdCidType.UNCACHEABLE
    else AdCidType.BID_MACHINE_DATA_OBJECT

    fun getMarkup(): String? = adMarkup

    /**
     * Only the markup is cleared; creativeId survives, so loadData will not rebind.
     */
    override fun clearData() {
        adMarkup = null
    }

    override fun release() = Unit

    fun isVast() = adType == AdDataType.VAST

}
