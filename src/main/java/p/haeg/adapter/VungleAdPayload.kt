/*
 * Extracts creative details from a loaded Vungle ad for the given format: its creative id, its
 * unit id, and either a video JSON, a native JSON or HTML. loadData classifies the ad as video or
 * normal by a media URL in the template replacements. It then routes to buildVideoJson, to
 * buildNativeJson for native format, or to extractHtml for other formats. Results stay in private
 * fields read through the getters until clearData drops the HTML and the JSON.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class VungleAdPayload(private val adFormat: AdFormat) : AdExtractor<Any>() {
    private var html: String? = null
    private var adType: AdType = AdType.UNKNOWN
    private var dataJson: JSONObject? = null
    override fun getData(): JSONObject? = dataJson

    fun isVideo(): Boolean = adType == AdType.VIDEO

    private var creativeId: String = ""
    var unitId: String? = null
        private set

    override fun release() {
    }

    override fun loadData(adView: WeakReference<Any>) {
        // Extraction runs only while creativeId is blank, so once an ad yields a non-blank id,
        // later calls do nothing; an ad with no id is re-read on each call. Exceptions are logged,
        // and fields set before the failure stay in place.
        if (creativeId.isBlank() && ClassChecker.isClassAvailable("com.vungle.ads.BaseAd")&& adView.get() != null) {
            try {
                val baseAd = adView.get() as? BaseAd
                val advertisement = baseAd?.adInternal?.advertisement
                creativeId = baseAd?.creativeId ?: ""
                unitId = advertisement?.adUnit()?.id
                // fall back to the main stream when no original video URL is set
                val mediaUrl = advertisement?.adUnit()
                    ?.templateSettings?.normalReplacements?.get("ORIGINAL_VIDEO_URL")
                    ?.takeIf { it.isNotBlank() }
                    ?: advertisement?.adUnit()?.templateSettings?.normalReplacements?.get("MAIN_STREAM")
                // For example, a blank ORIGINAL_VIDEO_URL with a non-blank MAIN_STREAM gives VIDEO
                // with the main stream URL; if both are missing, the result is NORMAL.
                adType = if (mediaUrl != null && mediaUrl.isNotBlank()) AdType.VIDEO else AdType.NORMAL
                if (adType == AdType.VIDEO) {
                    buildVideoJson(advertisement, mediaUrl)
                } else {
                    when (adFormat) {
                        AdFormat.NATIVE -> {
                            buildNativeJson(adView.get(), advertisement)
                        }
                        else -> {
                            extractHtml(advertisement)
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    fun buildVideoJson(advertisement: yb.b_2?, videoUrl: String?) {
        // The landing page falls back from CTA_BUTTON_URL to callToActionUrl, skipping blank
        // values, and finally to a Play Store URL built from APP_STORE_ID.
        advertisement?.adUnit()?.let { adUnit ->
            //get landpage link
            val landPage =
                adUnit.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")?.takeIf {
                    it.isNotBlank()
                }
                    ?: adUnit.callToActionUrl?.takeIf {
                        it.isNotBlank()
                    }
                    ?: AppUtils.playStoreUrl(adUnit.templateSettings?.normalReplacements?.get("APP_STORE_ID"))
            //get image link
            val imgLink = adUnit.templateSettings?.cacheableReplacements?.get("APP_ICON")?.url

            // All tpat value lists are flattened into one array of tracker URLs.
            val trackers = JSONArray().apply {
                adUnit.tpat?.let {
                    it.values?.flatten()?.forEach { url ->
                        this.put(url)
                    }
                }
            }

            val description = adUnit.templateSettings?.normalReplacements?.get("APP_LONG_DESCRIPTION")
            // org.json drops a key whose put value is null, so missing fields are absent from the
            // JSON rather than null.
            val videoJson = JSONObject().apply {
                put("landingPage", landPage)
                put("videoUrl", videoUrl)
                put("iconUrl", imgLink)
                put("description", description)
                put("trackers", trackers)
            }

            dataJson = videoJson
        }
    }

    fun extractHtml(advertisement: yb.b_2?) {
        advertisement ?: return
        // A missing flag compares as false through Kotlin's nullable equals and takes the ADM_HTML
        // branch; a blank ADM_HTML leaves html unchanged.
        if (advertisement.getMRAIDArgsInMap()["EC_HTML_COMPRESS"].equals("true")) {
            html = ClassChecker.decompress(advertisement.getMRAIDArgsInMap()["EC_HTML"])
        } else {
            advertisement.getMRAIDArgsInMap()["ADM_HTML"]?.takeIf { !it.isBlank() }?.let { html = ClassChecker.compress(it) }
        }
    }

    fun buildNativeJson(adView: Any?, advertisement: yb.b_2?) {
        val adUnit = advertisement?.adUnit()
        val imgLink = adUnit?.templateSettings?.cacheableReplacements?.get("APP_ICON")?.url
        (adView as? NativeAd)?.let { nativeAdPayload ->
            val landPage =
                adUnit?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")?.takeIf {
                    it.isNotBlank()
                }
                    ?: adUnit?.callToActionUrl
            // Only a NativeAd view produces JSON, and any other object leaves dataJson as it was;
            // here the landing page has no Play Store fallback.
            dataJson = JSONObject().apply {
                put("landingPage", landPage)
                put("description", nativeAdPayload.getAdBodyText())
                put("title", nativeAdPayload.getAdTitle())
                imgLink?.let {
                    put("image_link", it)
                }
            }
        }
    }

    override fun getAdType() = adType

    override fun getCreativeId(): String {
        return creativeId
    }

    /**
     * Formats other than these three map to null.
     */
    fun getPayloadType(): AdType2? {
        return when (adFormat) {
            AdFormat.NATIVE -> AdType2.NATIVE_AD
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            else -> null
        }
    }

    fun getHtmlContent(): String? {
        return html
    }

    /**
     * creativeId, unitId and adType are kept, so a later loadData still skips extraction once an
     * id was found.
     */
    override fun clearData() {
        html = null
        dataJson = null
    }
}
