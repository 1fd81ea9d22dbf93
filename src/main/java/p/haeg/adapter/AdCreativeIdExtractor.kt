/*
 * Pulls a raw creative id from an ad object. loadData finds a JSON object inside the object
 * through AppLovinJsonLoader and caches the id, and getCreativeId returns it, so loadData must run
 * first; the other overrides return fixed values.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdCreativeIdExtractor(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfigProvider,
    private val cidReflectionId: AdCidType,
) : AdExtractor<Any?>() {

    private var rawCreativeId: String? = null

    fun prepare() {
    }
    override fun loadData(adView: WeakReference<Any>) {
        val data = config.cidConfig
        val cidData = AppLovinJsonLoader.findJsonObject(
            cidReflectionId,
            adView.get(),
            data.me,
            data.keys,
            data.getActualMd(AdSdk.ADCOLONY, adFormat)
        )
        // A missing info or metadata object gives null and keeps any earlier rawCreativeId;
        // org.json's optString gives an empty string when the key is absent.
        val metaData = cidData?.optJSONObject("info")?.optJSONObject("metadata")
        if (metaData != null) {
            rawCreativeId = metaData.optString("raw_ad_creative_id")
        }
    }

    override fun getAdType(): AdType {
        return AdType.UNKNOWN
    }

    override fun release() {

    }

    override fun getData(): Any? {
        return null
    }

    override fun getCreativeId(): String {
        return rawCreativeId?:""
    }

    fun getCachedData(): Any? {
        return null
    }
}
