/*
 * Turns a Vungle NativeAd's texts and star rating into a JSONObject, or passes through bid request
 * data that is already JSON.
 */
package p.haeg.adapter

import com.vungle.ads.NativeAd
import org.json.JSONException
import org.json.JSONObject

class VungleNativeDataExtractor : AdDataConverter {

    @Throws(JSONException::class)
    override fun toJson(nativeAd: Any): JSONObject? {
        if (!ClassChecker.isClassAvailable(className = "com.vungle.ads.NativeAd")) {
            return null
        }
        val nativeAdJson = JSONObject()
        (nativeAd as? NativeAd)?.apply {
            nativeAdJson.put("description", adBodyText)
            nativeAdJson.put("title", adTitle)
            nativeAdJson.put("action_text", adCallToActionText)
            nativeAdJson.put("ad_start_rating", adStarRating)
            nativeAdJson.put("sponsored_text", adSponsoredText)
        }
        return nativeAdJson
    }

    override fun toJsonWithData(nativeAd: Any, bidRequest: AdDataHolder<*>?): JSONObject? {
        // A null bidRequest, or data that is not a JSONObject, yields null.
        return bidRequest?.data as? JSONObject
    }
}
