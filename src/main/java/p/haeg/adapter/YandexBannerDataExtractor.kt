/*
 * Reads Yandex banner content in two stages. It first resolves a structured payload and flattens
 * it into a native JSON object, and when that yields nothing it resolves raw markup instead.
 * renderType records the stage that produced data, NORMAL for native and MRAID for markup, and
 * getAdFormat and isMraid read it. loadData does nothing while data is set, and clearData resets
 * data and the type so that the next call loads again.
 */
package p.haeg.adapter

import com.yandex.mobile.ads.banner.BannerAdView
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class YandexBannerDataExtractor(private val configProvider: YandexBannerConfig?) :
    AdExtractor<Any>() {

    private var data: Any? = null
    private var markup: String = ""
    private var renderType: AdType = AdType.UNKNOWN


    override fun loadData(adView: WeakReference<Any>) {
        if (data != null) return

        // Returns before the Yandex banner type is referenced when its class cannot be found at
        // runtime.
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")) return

        (adView.get() as? BannerAdView)?.let { view ->
            configProvider?.internalData?.let { config ->
            TagResolver.resolve<String>(
                AdCidType.YANDEX_BANNER_STRUCTURE_DATA,
                view, config.key, config.md
            ).let { resolved ->
                resolved?.value?.let {
                    // Set before parsing, so a failed parse still leaves NORMAL unless the markup
                    // stage below replaces it with MRAID.
                    renderType = AdType.NORMAL
                    // A malformed or incomplete payload leaves data null, so the MRAID fallback runs.
                    data = try { parseNativeJson(it) } catch (_: Exception) { null }
                }
            }

            }
            if (data == null) {
                configProvider?.data?.let { config ->
                    val resolved = TagResolver.resolve<String>(
                        AdCidType.YANDEX_BANNER_DATA,
                        view, config.key, config.md
                    )
                    // data receives the resolved markup string; it is non-null only when a value
                    // was found.
                    data = resolved?.value?.let {
                        renderType = AdType.MRAID
                        markup = it
                        it
                    }
                }
            }
        }
    }

    fun getAdFormat(): AdType2? {
        // Only the native stage yields a format, so MRAID and UNKNOWN both give null.
        return if (renderType == AdType.NORMAL) AdType2.NATIVE_BANNER_AD else null

    }

    override fun getAdType(): AdType {
        return renderType
    }


    @Throws(JSONException::class)
    fun parseNativeJson(json: String): JSONObject {

        val result = JSONObject()

        val root = JSONObject(json)
        // Only the first entry of native.ads is read. A missing native object or ads array, an
        // empty array or a non-object entry throws, and loadData catches it.
        val ad = root.optJSONObject("native")?.optJSONArray("ads")?.get(0) as JSONObject
        ad.optJSONArray("assets")?.let { assets ->
        for (i in 0 until assets.length()) {
            // Entries that are not objects are skipped.
            val asset: JSONObject = assets.optJSONObject(i) ?: continue

            val itemName = asset.optString("name")

            // title maps to title and body maps to description. For example,
            // {"name":"title","value":"Sale"} gives "title":"Sale". Other names are ignored, and a
            // title or body with no value throws.
            when (itemName) {
                "title" -> {
                  result.put("title",asset.getString("value"))
                }

                "body" -> {
                    result.put("description",asset.getString("value"))
                }

                "media" -> {
                    val valueObject: JSONObject? = asset.optJSONObject("value")?.optJSONObject("image")
                    if (valueObject != null) {
                        result.put("image",valueObject.optString("url"))
                        // Width and height are copied as they appear, and a missing one is left
                        // out because put drops null values.
                        result.put("imageW",valueObject.opt("w"))
                        result.put("imageH",valueObject.opt("h"))

                    }
                }
            }


        }
        }
         // link is at the same level as assets

        val link = ad.optJSONObject("link")

        // With no link object the value is null, so landing_page is left out of the result.
        result.put("landing_page",link?.optString("url"))

        return result

    }



    fun getMarkup(): String? {
        // Returns an empty string until the markup stage succeeds, so it never returns null
        // despite its nullable type.
        return markup
    }

    override fun getData(): Any? {
        return data
    }

    /**
     * markup is left as it is.
     */
    override fun clearData() {
        data = null
        renderType = AdType.UNKNOWN
    }

    fun isMraid(): Boolean {
        return renderType == AdType.MRAID
    }

    override fun release() = Unit
}
