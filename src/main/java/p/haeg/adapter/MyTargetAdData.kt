/*
 * Pulls creative data out of a myTarget ad by reflection, for the shared AdExtractor getters.
 * loadData resolves an inner object using the configured key and md, and parseResponseType marks
 * it MRAID or JSON. parseAdId then reads the id, plus either the MRAID source or, for JSON, the
 * tracking link, description, title and media into a JSONObject. Media is a video URL when a
 * videoBanner resolves; otherwise it is icon and image URLs with portrait, then landscape,
 * fallbacks. The final native type follows the format and whether a video URL was found.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import org.json.JSONObject
import java.lang.ref.WeakReference

class MyTargetAdData(
    private val adFormat: AdFormat,
    private val adConfig: MyTargetConfigHolder?,
) : AdExtractor<Any>() {

    private var source: String? = null
    private var data: JSONObject? = null
    var videoUrl: String? = null
    /**
     * A non-blank adId marks the instance as parsed, and loadData then returns early; release does
     * not clear it, so one instance parses at most one response.
     */
    private var adId = ""
    /**
     * These defaults stay when parsing stops early; MRAID responses never reach resolveAdType, so
     * they keep NATIVE_AD.
     */
    private var adType: AdType2 = AdType2.NATIVE_AD
    private var mediaType: AdType = AdType.NORMAL
    private var responseType: AdDataType = AdDataType.UNKNOWN

    override fun loadData(adView: WeakReference<Any>) {
        if (adId.isNotBlank()) return
        if (!ClassChecker.isClassAvailable("com.my.target.common.BaseAd")) return
        // Non-banner formats are only read from a BaseAd
        val ad = when (adFormat) {
            AdFormat.BANNER -> adView.get()
            else -> adView.get() as? BaseAd
        } ?: return
        // With no object config nothing is parsed; the resolved value is the parent that every
        // later field lookup searches.
        adConfig?.objectConfig?.let { details ->
            TagResolver.resolve<Any>(null, ad, details.key, details.md)?.value?.let {
                // The order matters, because parseAdId branches on the responseType that
                // parseResponseType sets.
                parseResponseType(it)
                parseAdId(it)
            }
        }
    }

    fun parseResponseType(parent: Any) {
        val type = ActivityHolder.findFieldValue(
            parent,
            "type",
            2,
            String::class.java
        )
        // A missing type leaves responseType UNKNOWN, and parseAdId then takes the non-MRAID
        // branch and reads tracking data.
        if (type == null) return
        responseType =
            if (type.contains("html", true)) {
                mediaType = AdType.MRAID
                AdDataType.MRAID
            } else {
                AdDataType.JSON
            }
    }

    fun parseAdId(parent: Any) {
        // A missing id becomes an empty string, which leaves the adId check in loadData open for
        // another attempt.
        adId = ActivityHolder.findFieldValue(
            parent,
            "id",
            2,
            String::class.java
        ) ?: ""
        if (responseType == AdDataType.MRAID) {
            source = ActivityHolder.findFieldValue(
                parent,
                "source",
                2,
                String::class.java
            )
        } else {
            parseTrackingData(parent)
        }
    }

    fun parseTrackingData(parent: Any) {
        val landingPage = ActivityHolder.findFieldValue(
            parent,
            "trackingLink",
            2,
            String::class.java
        )
        val description = ActivityHolder.findFieldValue(
            parent,
            "description",
            2,
            String::class.java
        )
        val title = ActivityHolder.findFieldValue(
            parent,
            "title",
            2,
            String::class.java
        )
        // JSONObject.put with a null value removes the key, so fields that were not found are
        // simply absent.
        data = JSONObject().apply {
            put("landing_page", landingPage)
            put("description", description)
            put("title", title)
        }
        // Media is parsed before resolveAdType because the type depends on videoUrl.
        parseVideo(parent)
        resolveAdType()
    }

    fun parseVideo(parent: Any) {
        // If either myTarget model class is missing, no media is parsed and videoUrl stays null.
        if (ClassChecker.isClassAvailable("com.my.target.common.models.VideoData")
            && ClassChecker.isClassAvailable("com.my.target.common.models.ImageData")
        ) {
            // Without a video banner the ad is read as an image ad
            TagResolver.resolve<Any>(
                null,
                parent,
                "videoBanner",
                1
            )?.value?.let { videoBanner ->
                val videoData = AdObjectFactory.findObject(
                    InneractiveValue.MYTARGET_VIDEO_DATA_OBJECT,
                    VideoData::class.java,
                    videoBanner,
                    adConfig?.objectConfig?.ml
                )
                // mediaType becomes VIDEO even when no VideoData or URL is found; hasVideoUrl then
                // reports false.
                videoUrl = videoData?.url
                data?.put("video", videoUrl)
                mediaType = AdType.VIDEO
            } ?: parseImages(parent)
        }
    }

    fun parseImages(parent: Any) {
        val iconUrl = getImageUrl(parent, "icon")
        val imageUrl = getImageUrl(parent, "image")

        data?.apply {
            // Only non-blank URLs are added, so the fallback below runs unless a real icon or
            // image was found.
            iconUrl?.let { put("icon", it) }
            imageUrl?.let { put("image", it) }
        }
        applyFallbackImages(parent)
    }

    fun getImageUrl(parent: Any, fieldName: String): String? {
        val imageData = ActivityHolder.findFieldValue(
            parent,
            fieldName,
            2,
            ImageData::class.java
        )
        return imageData?.url?.takeIf { it.isNotBlank() }
    }

    fun applyFallbackImages(parent: Any) {
        // A null data object counts as having neither, and the puts that follow do nothing.
        val hasIconOrImage = data?.has("icon") == true ||
                data?.has("image") == true

        if (!hasIconOrImage) {
            // The first landscape image is used only when the portrait list is missing or empty,
            // its first element is not ImageData, or its URL is blank.
            extractFirstImageUrl(parent, "portraitImages")?.let {
                data?.put("image", it)
            } ?: extractFirstImageUrl(parent, "landscapeImages")?.let {
                data?.put("image", it)
            }
        }
    }

    fun extractFirstImageUrl(parent: Any, fieldName: String): String? {
        val list = ActivityHolder.findFieldValue(
            parent,
            fieldName,
            0,
            ArrayList::class.java
        )
        // Only the first element is tried; if it is not an ImageData the result is null, even when
        // later elements are images.
        val imageData = list?.getOrNull(0) as? ImageData
        return imageData?.url?.takeIf { it.isNotBlank() }
    }

    fun resolveAdType() {
        // For example, an interstitial with a video URL becomes INTERSTITIAL_VAST and one without
        // becomes INTERSTITIAL_AD_JSON; banners and other formats always get NATIVE_AD.
        adType = when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                if (hasVideoUrl()) AdType2.INTERSTITIAL_VAST
                else AdType2.INTERSTITIAL_AD_JSON
            }

            AdFormat.REWARDED -> {
                if (hasVideoUrl()) AdType2.REWARDED_AD_JSON
                else AdType2.REWARDED_AD_JSON_2
            }

            AdFormat.NATIVE -> {
                if (hasVideoUrl()) AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO
                else AdType2.NATIVE_AD
            }

            else -> AdType2.NATIVE_AD
        }
    }

    // Getters

    override fun getCreativeId(): String = adId

    fun getNativeAdType(): AdType2 = adType

    fun getMediaType(): AdType = mediaType

    fun getSource(): String? = source

    override fun getData(): JSONObject? = data

    fun reset() = Unit

    override fun release() {
        // Only data and source are cleared; adId, videoUrl and both types remain, so the getters
        // keep answering and loadData still returns early.
        data = null
        source = null
    }

    fun isJsonResponse(): Boolean = responseType == AdDataType.JSON

    /**
     * A null or blank URL counts as no video.
     */
    fun hasVideoUrl(): Boolean = videoUrl?.isNotBlank() ?: false
}
