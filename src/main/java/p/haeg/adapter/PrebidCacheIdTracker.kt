/*
 * Reads the Prebid "hb_cache_id" from the ad view once, at construction, and uses it when
 * extracting bid data. loadCacheId resolves the value with TagResolver, the reflection id and the
 * pUuidConfig md, expecting an ArrayMap keyed by "hb_cache_id". Any step that yields null or the
 * wrong type leaves cacheId null. loadData passes the id, or an empty string, to the inherited
 * extractFromAdView.
 */
package p.haeg.adapter

import android.util.ArrayMap
import java.lang.ref.WeakReference

class PrebidCacheIdTracker(
    adNetworkParams: AdNetworkParams,
    private val adUUIDReflectionId: AdCidType,
) : BidResponseHandler(adNetworkParams) {
    private var cacheId: String? = null

    init {
        // Failures are logged so that construction still succeeds with cacheId left null.
        try {
            loadCacheId()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun loadData(adView: WeakReference<Any>) {
        try {
            extractFromAdView(adView, cacheId.orEmpty())
        } catch (e: Exception) {
        }
    }

    private fun loadCacheId() {
        val adViewObj = getNetworkParams().adView
        val bytesToApply = getBaseConfig()?.pUuidConfig?.md

        cacheId =
            adViewObj
                ?.let {
                    TagResolver
                        .resolve<Any>(
                            adUUIDReflectionId,
                            it,
                            "hb_cache_id",
                            bytesToApply,
                        )?.value
                }?.let {
                    it as? ArrayMap<*, *>
                }?.let {
                    it["hb_cache_id"] as? String
                }
    }
}
