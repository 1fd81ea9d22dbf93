/*
 * Turns a myTarget NativeAd's banner into a flat JSON object of text fields, a video flag and
 * non-blank icon and image URLs. Input that is not a NativeAd, or that has no banner, yields an
 * empty object. toJsonWithData skips extraction and returns the holder's data only when it already
 * is a JSONObject.
 */
package p.haeg.adapter

import com.my.target.nativeads.NativeAd
import org.json.JSONObject

class MyTargetNativeDataExtractor : AdDataConverter {

    override fun toJson(nativeAd: Any): JSONObject {
        val resultJson = JSONObject()
        val myTargetAd = if (nativeAd is NativeAd) nativeAd else null

        myTargetAd?.let { nativeAd ->
            myTargetAd.banner?.let { bannerData ->
                with(resultJson) {
                    // JSONObject.put with a null value removes the key, so any null text field is
                    // simply absent from the result.
                    put("description", bannerData.description)
                    put("category", bannerData.category)
                    put("domain", bannerData.domain)
                    put("action_text", bannerData.ctaText)
                    put("title", bannerData.title)
                    put("has_video", bannerData.hasVideo())
                }

                // Blank URLs are left out of the result
                bannerData.icon?.url?.let { url ->
                    val validUrl = if (url.isBlank()) null else url
                    if (validUrl != null) {
                        resultJson.put("icon", validUrl)
                    }
                }

                bannerData.image?.url?.let { url ->
                    val validUrl = if (url.isBlank()) null else url
                    if (validUrl != null) {
                        resultJson.put("image", validUrl)
                    }
                }
            }
        }

        return resultJson
    }

    override fun toJsonWithData(nativeAd: Any, adDataHolder: AdDataHolder<*>?): JSONObject? {
        // Null when there is no holder, no data, or data of another type; nativeAd is not read
        // here.
        val resultData = when (adDataHolder?.data) {
            is JSONObject -> adDataHolder.data as JSONObject
            else -> null
        } ?: return null

        return resultData
    }
}
