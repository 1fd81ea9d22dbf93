/*
 * Turns a Pangle native ad into a JSONObject holding its icon URL, description, title, button text
 * and media type name, or returns a JSON payload already stored in a data holder.
 */
package p.haeg.adapter

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONObject

class PangleNativeAdDataExtractor : AdDataConverter {

    override fun toJson(nativeAd: Any): JSONObject? {
        // Any argument that is not a PAGNativeAd, or a null nativeAdData, makes toJson return null
        // instead of throwing.
        val emNativeAd = nativeAd as? PAGNativeAd
        val nativeData = emNativeAd?.nativeAdData
        return nativeData?.let {
            JSONObject().apply {
                put("icon", nativeData.icon.imageUrl)
                put("description", nativeData.description)
                put("title", nativeData.title)
                put("buttonText", nativeData.buttonText)
                put("mediaType", nativeData.mediaType.name)
            }
        }
    }

    override fun toJsonWithData(nativeAd: Any, adDataHolder: AdDataHolder<*>?): JSONObject? {
        val data = adDataHolder?.data
        // Holder data of any other type, or a null holder, gives null.
        if (data is JSONObject) {
            return data
        }
        return null
    }
}
