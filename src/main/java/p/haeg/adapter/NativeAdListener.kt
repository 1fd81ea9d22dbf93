/*
 * Extracts data from a Pangle native ad: a creative id, a landing page URL, an image or video link
 * and the description, kept as JSON for getData. Config comes from the PANGLE native adapter
 * object; it is loaded at construction and on each refresh, and clear drops it. bindAdView reads a
 * JSON object from the ad's native data, takes the creative id and a landing page tag from it,
 * resolves that tag to a URL, and only then builds the JSON. Any failed step returns early and
 * leaves the earlier adData in place.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

class NativeAdListener : AdExtractor<Any>() {
    /**
     * clear does not reset this; each bind that finds the JSON object overwrites it, even if a
     * later step returns early.
     */
    private var creativeId: String = ""
    private var adData: JSONObject? = null
    private var config: PangleNativeConfig? = null
    override fun clear() {
        adData = null
        config = null
    }

    override fun bindAdView(adView: WeakReference<Any?>) {
        if(!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) return
        val ad = adView.get() as? PAGNativeAd ?: return
        val jsonObject = AppLovinJsonLoader.findJsonObject(
            cid = AdCidType.PANGLE_NATIVE_JSON_DATA,
            obj = ad.nativeAdData,
            me = config?.jsonData?.me,
            keys = config?.jsonData?.keys,
            md = config?.jsonData?.md
        ) ?: return

        // The creative id becomes the empty string when its key is absent from the JSON object.
        creativeId = jsonObject.optString(config?.jsonData?.value, "")
        val landingPageText = jsonObject.optString(config?.landingPage?.key)
        // Without a landing page tag no JSON is built, though creativeId has already been updated.
        if (landingPageText.isNullOrEmpty()) return

        // The search depth is one more than the tag length, so a 12-character tag searches 13
        // levels; values containing "{" are dropped and the first remaining value is kept.
        val landingPageUrl = TagResolver.getStringOrEmpty(
            cid = AdCidType.PANGLE_NATIVE_LANDING_PAGE,
            obj = ad.nativeAdData,
            tagValue = landingPageText,
            depth = landingPageText.length + 1,
            md = config?.landingPage?.md,
        ).filter { it.value != null && !it.value.contains("{") }.firstOrNull { element -> element.value != null }?: return

        buildAdJson(landingPageUrl, ad.nativeAdData)
    }

    private fun buildAdJson(
        landingPageUrl: TagResult<String>,
        data: PAGNativeAdData
    ) {
        // Image ads use the icon's image URL; every other media type is treated as video.
        val param =
            if (data.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage) {
                Pair("image_link", data.icon.imageUrl)
            } else {
                Pair("video_link", getVideoUrl(data))
            }
        adData = JSONObject().apply {
            put("landingPage", landingPageUrl.value)
            put(param.first, param.second)
            put("creativeId", creativeId)
            put("description", data.description)
        }
    }

    private fun getVideoUrl(data: PAGNativeAdData): String {
        val value = TagResolver.resolve(
            obj = data,
            tag = config?.data?.key.orEmpty(),
            md = config?.data?.md
        )?.data

        // Empty when the tag has no data or when no URL matches,
        // including when no regex is configured.
        return value?.let {
            UrlCollector.getUrlsOrEmpty(it, maxLoopLevel = config?.data?.ml).firstOrNull { url ->
                config?.data?.reg?.let { Regex(it).findAll(url).toList().isNotEmpty() } == true
            }
        } ?: ""
    }

    override fun getData(): JSONObject? {
        return adData
    }

    override fun refresh() {
        loadConfig()
    }

    private fun loadConfig() {
        config = AdapterManager.getInstance().getAdapterObject(AdSdk.PANGLE, AdFormat.NATIVE) as PangleNativeConfig
    }

    override fun getAdType(): AdType = AdType.UNKNOWN

    override fun getCreativeId(): String {
        return creativeId
    }

    override fun getNullResult(): Nothing? {
        return null
    }

    /**
     * This runs after the field initializers above, so the config loaded here is not overwritten
     * by config's null initializer.
     */
    init {
        loadConfig()
    }
}
