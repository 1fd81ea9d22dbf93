package p.haeg.adapter

import android.util.ArrayMap
import java.lang.ref.WeakReference

class PrebidCacheIdTracker(
    adNetworkParams: AdNetworkParams,
    private val adUUIDReflectionId: AdCidType,
) : BaseCacheTracker(adNetworkParams = adNetworkParams) {
    private var cacheId: String? = null

    /**
     * A lookup failure is logged and leaves cacheId null, so construction still succeeds.
     */
    init {
        try {
            loadCacheId()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun attachAdView(adView: WeakReference<Any?>) {
        try {
            // A missing id is attached as an empty string, and any failure here is swallowed.
            attachAdView(adView, cacheId.orEmpty())
        } catch (e: Exception) {
        }
    }

    private fun loadCacheId() {
        val adViewObj = adNetworkParams.adView
        val bytesToApply = remoteConfig?.adUuidConfig?.md

        cacheId =
            adViewObj
                ?.let {
                    TagResolver
                        .resolve(
                            reflectionConfig = adUUIDReflectionId,
                            cachedObject = it,
                            key = "hb_cache_id",
                            milliseconds = bytesToApply,
                        )?.value
                }?.let {
                    // The resolved value must be an ArrayMap holding a String under hb_cache_id;
                    // otherwise the id stays null.
                    it as? ArrayMap<*, *>
                }?.let {
                    it["hb_cache_id"] as? String
                }
    }
}
