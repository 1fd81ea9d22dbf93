/*
 * Pulls a creative id and tagged values out of a Bigo Ad through TagResolver, keyed by dataRefId
 * and the config's data key, reg and md. loadData fills the fields and the read methods expose
 * them. For a rewarded format only rewardedValue is written, from the key. Other formats write
 * dataValue and try reg when the key gives nothing.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import sg.bigo.ads.api.Ad

class BigoRewardedRenderer(
    private val adFormat: AdFormat, private val config: BigoRewardedAdapterConfig, private val dataRefId: AdCidType
) : AdExtractor<Any>() {
    private var creativeId: String = ""
    private var dataValue: String? = null
    private var rewardedValue: String? = null

    override fun release() {

    }

    override fun getData(): Nothing? = null

    override fun loadData(adView: WeakReference<Any>) {
        val ad = adView.get() ?: return
        ClassChecker.isClassAvailable("sg.bigo.ads.api.Ad")
        // A non-Ad object sets creativeId to an empty string and leaves both stored values as they
        // were.
        val bindView = ad as? Ad
        creativeId = if (bindView != null) {
            bindView.creativeId ?: ""
        } else {
            ""
        }
        if (bindView != null) {
            when (adFormat) {
                AdFormat.REWARDED -> {
                    rewardedValue = extractDataFromAd(bindView, config.data.key)
                }

                else -> {
                    extractData(bindView)
                }
            }
        }
    }

    private fun extractData(ad: Ad) {

        dataValue = extractDataFromAd(ad, config.data.key)

        if (dataValue == null) {
            dataValue = extractDataFromAd(ad, config.data.reg)
        }
    }

    private fun extractDataFromAd(ad: Ad, keyToCheck: String): String? {
        // Returns null when TagResolver finds no match, which is what triggers the reg fallback in
        // extractData.
        return TagResolver.resolve<String>(dataRefId, ad, keyToCheck, config.data.md)?.value
    }

    override fun getAdType(): AdType = when (adFormat) {
        // REWARDED maps to VIDEO, and every other format, such as INTERSTITIAL, maps to MRAID.
        AdFormat.REWARDED -> AdType.VIDEO
        else -> AdType.MRAID
    }

    override fun getCreativeId(): String = creativeId

    fun getHtmlType(): AdHtmlType = AdHtmlType.REWARDED_AD_VAST

    fun readDataValue(): String? = dataValue

    fun readRewardedValue(): String? {
        return rewardedValue
    }

    /**
     * creativeId is left as is and is replaced on the next loadData that has an ad.
     */
    override fun clearData() {
        dataValue = null
        rewardedValue = null
    }


}
