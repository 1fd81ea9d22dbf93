/*
 * Decides whether an ad's Prebid cache id matches the Prebid object held for the ad network, and
 * if so builds a format-specific factory carrying that id. createResult first reads the id from
 * the ad. For native ads it comes from an http tag URL on the ad view; for other formats it comes
 * from a regex over the ad's string data, using the bidder config loaded once in init. It then
 * fetches the cache map inside the Prebid object and compares the id with its local, global and
 * uuid entries.
 */
package p.haeg.adapter

import android.util.ArrayMap
import com.appharbr.sdk.engine.adformat.AdFormat
import java.net.URLDecoder

internal class PrebidCacheResolver(private val adNetworkParams: AdNetworkParams) : AdResultFactory {

    private var currentConfig: AdNetworkRemoteConfig? = null
    private var cacheId  : String? = null

    init {
        loadConfig()
    }

    fun hasCacheConfig(): Boolean {
        return PrebidObjectProvider.getPrebidObject(adNetworkParams) != null
    }

    override fun createResult(data: AdDataHolder<*>?): AdAdapterFactory? {

        if (!hasCacheConfig()) {
            return null
        }

        val cacheIdValue = extractCacheValue(data,"hb_cache_id")
        // The local key wins for the comparison, and the global value is used when it yields
        // nothing, so cacheId may still be null, which matches no entry.
        val cacheIdValueLocal = extractCacheValue(data,"hb_cache_id_local") ?: cacheIdValue


        cacheId = cacheIdValueLocal

        val prebidObject = getPrebidCacheMap()
        // substringAfter keeps the whole string when "Prebid_" is absent, so an unprefixed local
        // id is compared as is.
        val localCacheId = (prebidObject["hb_cache_id_local"] as? String)
            ?.substringAfter("Prebid_")
            .orEmpty()

        val globalCacheId = prebidObject["hb_cache_id"] ?: ""
        val uuid = prebidObject["hb_uuid"] ?: ""

        val isLocalMatch = localCacheId == cacheId
        val isGlobalMatch = globalCacheId == cacheId
        val isUuidMatch = uuid == cacheId

        if (!(isLocalMatch || isGlobalMatch || isUuidMatch)) {
            return null
        }

        // The factory gets the global value when present, even if the match came from the local
        // id.
        return createAdByFormat(cacheIdValue ?: cacheId.orEmpty())
    }

    private fun loadConfig() {
        currentConfig = (AdapterManager.getInstance().getAdapterObject(
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adFormat
        ) as? AdConfigProvider)?.getBidderConfig()
    }

    private fun extractCacheValue(data: AdDataHolder<*>?, cacheKey: String): String? {
        return if (adNetworkParams.mediatorExtraData.adFormat == AdFormat.NATIVE) {
            findNativeCache(cacheKey)
        } else {
            (data?.data as? String)?.let { CacheIdExtractor.findByRegex(currentConfig?.uuidRegexList, it) }
        }
    }

    private fun findNativeCache(cacheKey: String): String? {
        var url = findHttpCacheUrl(cacheKey) ?: return null

        // A value found for the key inside the URL replaces the URL itself
        val extractedValue = CacheIdExtractor.extractAfterKey(cacheKey, url)
        if (extractedValue != null) {
            url = extractedValue
        }


        val currentConfig = currentConfig
        // The first config regex that matches anywhere in the URL wins and its whole match is
        // returned; only when none match is the appnexus query parameter tried.
        val fromConfig = currentConfig?.uuidRegexList?.firstNotNullOfOrNull { nativeConfig ->
            val regex = Regex(nativeConfig.reg)
            regex.find(url)?.value
        }
        if (fromConfig != null) {
            return fromConfig
        }

        return parseAppnexusCacheId(url)
    }

    private fun findHttpCacheUrl(cacheKey: String): String? {
        return TagResolver.getStringOrEmpty(adNetworkParams.adView, cacheKey, currentConfig?.adDataConfig?.md)
            .firstOrNull { it.value.orEmpty().startsWith("http") }
            ?.value
    }

    private fun getPrebidCacheMap(): ArrayMap<*, *> {
        val prebidObject = PrebidObjectProvider.getPrebidObject(adNetworkParams) ?: return ArrayMap<Any, Any>()
        // The keys are tried in this order and the first one resolving to an ArrayMap wins; an
        // empty map makes every lookup in createResult miss, so nothing matches.
        return getCacheMap(prebidObject, "hb_cache_id_local")
            ?: getCacheMap(prebidObject, "hb_cache_id")
            ?: getCacheMap(prebidObject, "hb_uuid")
            ?: ArrayMap<Any, Any>()
    }

    private fun getCacheMap(prebidObject: Any, cacheKey: String): ArrayMap<*, *>? {
        return TagResolver.resolve<Any>(
            AdCidType.PREBID_OBJECT,
            prebidObject,
            cacheKey,
            currentConfig?.pDataConfig?.md
        )?.value as? ArrayMap<*, *>
    }

    private fun createAdByFormat(cacheId: String): AdAdapterFactory? {
        return when (adNetworkParams.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> BidderAdapterFactory(cacheId)
            AdFormat.INTERSTITIAL -> BidderAdFactory(cacheId)
            AdFormat.REWARDED -> BidAdNetworkFactory(cacheId)
            AdFormat.NATIVE -> BidderInfo(InAppBiddingAdapter(),cacheId)
            else -> null
        }
    }

    fun parseAppnexusCacheId(shrunkData: String): String? {
        return try {

            // URL decode the whole string
            val decodedUrl = URLDecoder.decode(shrunkData, "UTF-8")

            // Example: "a%3D1%26hb_cache_id_appnexus%3Dxyz%26b%3D2" decodes to
            // "a=1&hb_cache_id_appnexus=xyz&b=2" and yields "xyz"; without the key the whole
            // decoded string is returned, and a malformed escape is logged and gives null.
            decodedUrl.substringAfter("hb_cache_id_appnexus=")
                .let { uuid ->
                    uuid.substringBefore("&")
                }




        } catch (parseException: Exception) {
            ErrorLogger.log(parseException)
            null
        }
    }
}
