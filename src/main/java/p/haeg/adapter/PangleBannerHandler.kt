/*
 * Pulls creative data and a creative id out of a Pangle banner view through AppLovinJsonLoader,
 * using lookup settings from pangleConfig, and serves them through the AdExtractor getters.
 * loadData runs the lookup only while either value is missing, and it skips a collected view and
 * any WebView. After the data object is found, resolveTargetUrl adds a target_url to it and
 * resolveAdType may switch the ad to video, so both must run after the data lookup.
 */
package p.haeg.adapter

import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleBannerHandler(private val pangleConfig: PangleBannerConfig) : AdExtractor<Any>() {

    private var creativeData: JSONObject? = null
    private var creativeId: String = ""
    private var adType: AdType = AdType.NORMAL
    private var adFormat: AdType2 = AdType2.NATIVE_BANNER_AD



    override fun loadData(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        val view = adView.get()

        // Acts as a cache: a non-blank id together with non-null data skips the lookup. clearData
        // sets the data to null, so the next call looks up both values again.
        if (creativeId.isBlank() || creativeData == null) {
            if (view == null) return
            if (view is WebView) {
                return
            }

            creativeData = AppLovinJsonLoader.findJsonObject(
                AdCidType.PANGLE_JSON_BANNER_DATA,
                view,
                pangleConfig.data.me,
                pangleConfig.data.keys,
                pangleConfig.data.md,
            )
            resolveTargetUrl()
            resolveAdType()

            val creativeInfo = AppLovinJsonLoader.findJsonObject(
                AdCidType.PANGLE_JSON_BANNER_CREATIVE_ID,
                view,
                pangleConfig.creativeId.me,
                pangleConfig.creativeId.keys,
                pangleConfig.creativeId.md,
            )
            creativeId = creativeInfo?.optString(pangleConfig.creativeId.value, "") ?: ""
        }
    }

    fun resolveTargetUrl() {
        creativeData.also { json ->
            if (json == null) return
            json.optJSONObject("creative")?.let {
                // optString returns an empty string rather than null, so an empty value is
                // not parsed and gives no target_url.
                val targetUrl = it.optString("dynamic_creative").takeIf { s -> s.isNotEmpty() }
                    ?.let { jsonCreative -> JSONObject(jsonCreative).optString("target_url") }
                // A non-blank target_url inside dynamic_creative is used first. Otherwise
                // app.download_url is copied in, and because optString gives an empty string for a
                // missing key, target_url can end up empty.
                if (!targetUrl.isNullOrBlank()) {
                    json.put("target_url", targetUrl)
                } else {
                    json.optJSONObject("app")?.let {
                        val downloadUrl = it.optString("download_url") ?: return@let
                        json.put("target_url", downloadUrl)
                    }
                }
            }
        }
    }

    fun resolveAdType() {
        creativeData.also { json ->
            val creative = json?.optJSONObject("creative")
            // With no creative object the mode is -1. With a creative that has no image_mode,
            // optInt gives 0.
            val imageMode = creative?.optInt("image_mode") ?: -1
            // Only a video mode changes the type, and nothing in this class sets it back to NORMAL
            // or NATIVE_BANNER_AD.
            if (ImageModeValidator.isVideoMode(imageMode)) {
                adType = AdType.VIDEO
                adFormat = AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO
            }
        }
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    fun getAdFormat(): AdType2 {
        return adFormat
    }

    override fun getAdType(): AdType {
        return adType
    }

    override fun getData(): JSONObject? = creativeData

    override fun clearData() {
        creativeData = null
    }

    override fun refresh() {

    }

}
