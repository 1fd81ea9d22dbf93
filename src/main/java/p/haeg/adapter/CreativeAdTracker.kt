/*
 * Extracts a creative id from an ad object. It uses AppLovinJsonLoader to find a JSON payload
 * inside the ad, guided by the reflection id and the cid settings from the config provider.
 * loadData keeps info.metadata.raw_ad_creative_id in creativeId, which getCreativeId returns. The
 * ad type reports VIDEO only when isVideo is set.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class CreativeAdTracker(
    private val reflectionId: AdCidType,
    private val config: AdNetworkConfigProvider,
) : AdExtractor<Any>() {
    private var creativeId: String = ""
    private var data: String? = null
    private var isVideo: Boolean = false

    fun onAdLoaded() {
    }

    override fun loadData(adView: WeakReference<Any>) {
        // A collected weak reference ends loading quietly.
        val view = adView.get() ?: return
        if (creativeId.isNotBlank() && data != null) return
        val adData = AppLovinJsonLoader.findJsonObject(
            reflectionId,
            view,
            config.cidConfig.me,
            config.cidConfig.keys,
            config.cidConfig.getActualMd(
                AdSdk.ADCOLONY,
                AdFormat.REWARDED,
            ),
        )

        adData?.optJSONObject("info")?.optJSONObject("metadata")?.let {
            // A missing key stores an empty id; when info or metadata is absent, the previous id
            // is kept.
            creativeId = it.optString("raw_ad_creative_id", "")
        }
    }

    fun getExtraInfo() = null
    override fun getAdType(): AdType = if (isVideo) AdType.VIDEO else AdType.NORMAL
    override fun getCreativeId(): String = creativeId
    override fun clearData() {
        data = null
    }

    override fun getData(): String? = data
}
