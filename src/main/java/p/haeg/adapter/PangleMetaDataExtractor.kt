/*
 * Extracts Pangle interstitial or rewarded ad data from a loaded ad object into a JSON object, a
 * creative id, a media type and a markup type. loadData first resolves a response string from the
 * ad object and parses it with parseAdResponse. Only when that leaves no JSON does it fall back to
 * parseAdMarkup, which scans raw tag values and collects media URLs. Both paths write the same
 * fields, so later writes overwrite earlier ones. loadData does nothing once both a creative id
 * and JSON are held.
 */
package p.haeg.adapter

import android.webkit.URLUtil
import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleMetaDataExtractor(
    private val pangleConfig: AdNetworkConfig2,
    private val dataRefId: AdCidType,
    private val alternativeDataRefId: AdCidType,
    private val adFormat: AdFormat
) : AdExtractor<Any>() {

    private var jsonData: JSONObject? = null
    private var creativeId: String = ""

    private var mediaType: AdType = AdType.NORMAL
    /**
     * Any format other than INTERSTITIAL is treated as rewarded.
     */
    private var adMarkupType: AdType2 = if (adFormat == AdFormat.INTERSTITIAL)
        AdType2.INTERSTITIAL_AD_JSON else AdType2.REWARDED_AD_JSON

    /**
     * Any response that parses as a JSON object sets jsonData, even when the configured data array
     * is missing, and that stops loadData from trying parseAdMarkup. Only the first element of the
     * array is read.
     */
    fun parseAdResponse(response: String) {
        try {
            jsonData = JSONObject(response)
            jsonData?.let { json ->
                json.optJSONArray(pangleConfig.data.key)?.optJSONObject(0)?.let { ad ->
                    applyImageMode(ad)
                    fillTargetUrl(ad)
                    val sessionParams = ad.optJSONObject("session_params")
                    // optString returns an empty string rather than null for a missing parent_aid,
                    // so the configured creative id key is used only when session_params itself is
                    // absent.
                    creativeId = sessionParams?.optString("parent_aid") ?: ad.optString(pangleConfig.creativeId.key) ?: ""
                }
            }
        } catch (e: JSONException) {
            // ignore
        }
    }

    fun applyImageMode(jsonObject: JSONObject) {
        // This only ever switches to video; a non-video image_mode leaves the earlier media and
        // markup types untouched.
        if (ImageModeValidator.isVideoMode(jsonObject.optInt("image_mode"))) {
            mediaType = AdType.VIDEO
            adMarkupType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_VAST
                else -> AdType2.REWARDED_AD_VAST
            }
        }
    }

    /**
     * Edits the passed object in place, copying app.download_url into target_url when target_url
     * is missing or blank.
     */
    fun fillTargetUrl(jsonObject: JSONObject) {
        if (jsonObject.optString("target_url").isNullOrBlank()) {
            jsonObject.optJSONObject("app")?.optString("download_url")?.let { downloadUrl ->
                jsonObject.put("target_url", downloadUrl)
            }
        }
    }

    /**
     * The markup type is set to the _2 JSON variant before any data is found, so it stays set even
     * when this method returns early.
     */
    fun parseAdMarkup(rawData: Any) {
        adMarkupType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON_2
            else -> AdType2.REWARDED_AD_JSON_2
        }
        
        val dataHolder = pangleConfig.dataTarget

        TagResolver.getStringOrEmpty(rawData, dataHolder.key, dataHolder.md).forEach { responseMapHolder ->
            val tagValue = responseMapHolder.value
            // URL values are skipped; the last non-URL tag value wins. A non-JSON value is
            // skipped as well.
            if (tagValue != null && !URLUtil.isValidUrl(tagValue)) {
                try {
                    jsonData = JSONObject(tagValue)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        
        // Returns here when no tag value parsed as JSON, so the creative id and media URLs are
        // only added on top of a found JSON object.
        jsonData?.let { fillTargetUrl(it) } ?: return

        var videoId = ""
        // getString throws when the reg key is absent, and the catch then leaves both creativeId
        // and videoId at their earlier values.
        TagResolver.resolve<String>(InneractiveValue.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID, rawData, pangleConfig.creativeId.reg, pangleConfig.creativeId.md)?.let { creativeHolder ->
            creativeHolder.value?.let { jsonString ->
                try {
                    val info = JSONObject(jsonString)
                    creativeId = info.getString(pangleConfig.creativeId.reg)
                    jsonData?.put(pangleConfig.creativeId.reg, creativeId)
                    videoId = info.optString(dataHolder.reg)
                } catch (_: Exception) {
                }
            }
        }

        // The suffix falls back to .mp4. For example, a URL ending in .mp4 becomes video_url and
        // marks the ad as video, while a URL ending in .png becomes image_url. URLs containing the
        // video id are skipped, and a later URL overwrites an earlier one.
        val dataFormat = dataHolder.rawCidRawData ?: ".mp4"
        UrlCollector.collectUrls(
            TagResolver.resolve<Any>(alternativeDataRefId, rawData, dataFormat, dataHolder.md)?.rawValue,
            dataHolder.ml
        ).forEach { url ->
            val fromVideoId = videoId.isNotEmpty() && url.contains(videoId)
            if (url.endsWith(dataFormat) && !fromVideoId) {
                jsonData?.put("video_url", url)
                mediaType = AdType.VIDEO
            } else if (!url.endsWith(dataFormat) && !fromVideoId) {
                jsonData?.put("image_url", url)
            }
        }
    }

    override fun loadData(adView: WeakReference<Any>) {
        val realAdView = adView.get() ?: return
        
        // Data was already extracted for this ad
        if (creativeId.isNotBlank() && jsonData != null) {
            // Both a non-blank creative id and JSON are needed. After clearData the creative id
            // alone does not count, and extraction runs again.
            return
        }

        // WebView ad objects produce no data here.
        if (realAdView is WebView) {
            return
        }

        TagResolver.resolve<String>(dataRefId, realAdView, pangleConfig.data.key, pangleConfig.data.md)?.let {
            it.value?.let { value ->
                parseAdResponse(value)
            }
        }

        if (jsonData == null) {
            parseAdMarkup(realAdView)
        }
    }

    override fun getData(): JSONObject? = jsonData
    override fun getAdType(): AdType = mediaType
    override fun getCreativeId(): String = creativeId
    fun getAdMarkupType(): AdType2 = adMarkupType
    override fun release() {}
    /**
     * Only the JSON is dropped; the creative id, media type and markup type keep their values.
     */
    override fun clearData() {
        jsonData = null
    }
}
