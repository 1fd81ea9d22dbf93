/*
 * Turns a MAX ad into JSON. toJson copies native asset fields and ad metadata into a new object,
 * and returns an empty object for anything that is not a MaxAd. toJsonWithData ignores the ad and
 * reshapes the JSON object held by the data holder at ortb_response.value.native. It returns null
 * when the holder or its data is missing or is not a JSONObject.
 */
package p.haeg.adapter

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import org.json.JSONObject

internal class MaxNativeAdSerializer : AdDataConverter {

    override fun toJson(adObject: Any): JSONObject? {
        val jsonObject = JSONObject()

        val maxAd = adObject as? MaxAd
        // Native fields are written only for native ads, while the metadata below is written for
        // any MAX ad.
        maxAd?.nativeAd?.let { maxNativeAd ->
            maxNativeAd.icon?.let {
                jsonObject.put("icon", it.uri)
            }
            // JSONObject.put with a null value removes the key, so missing text assets do not
            // appear in the output.
            jsonObject.put("advertiser", maxNativeAd.advertiser)
            jsonObject.put("body", maxNativeAd.body)

            jsonObject.put("callToActionText", maxNativeAd.callToAction)
            jsonObject.put("mediaContentAspectRatio", maxNativeAd.mediaContentAspectRatio)
            jsonObject.put("title", maxNativeAd.title)
        }

        maxAd?.let {
            jsonObject.put("dspName", it.dspName)
            jsonObject.put("dspId", it.dspId)
            jsonObject.put("networkName", it.networkName)
            jsonObject.put("networkPlacement", it.networkPlacement)
            jsonObject.put("placement", it.placement)
            jsonObject.put("revenue", it.revenue)
            jsonObject.put("revenuePrecision", it.revenuePrecision)
            jsonObject.put("adReviewCreativeId", it.adReviewCreativeId)
            // Written as width x height, for example "320x50".
            jsonObject.put("size", "${it.size.width}x${it.size.height}")
        }

        return jsonObject
    }

    override fun toJsonWithData(
        adObject: Any,
        dataHolder: AdDataHolder<*>?
    ): JSONObject? {
        val ad = dataHolder?.data

        (ad as? JSONObject)?.let {
            return this.injectNativeData(it)
        }

        return null
    }

    /**
     * Changes the given object in place and returns that same object, whether or not the change
     * succeeds.
     */
    private fun injectNativeData(json: JSONObject): JSONObject {
        try {
            val path = PATH.split(".")
            var currentObj = json

            // Descends while each key exists. If "native" is missing under ortb_response.value,
            // value is replaced by {"native": oldValue}. For example,
            // {"ortb_response":{"value":{"assets":[]}}} becomes
            // {"ortb_response":{"value":{"native":{"assets":[]}}}}. An existing native key leaves
            // the object unchanged.
            path.forEachIndexed { index, key ->
                if (currentObj.has(key)) {
                    currentObj = currentObj.getJSONObject(key)

                } else  if (index == path.size - 1 && json.getJSONObject(path[0]).has(path[1])) {
                    // The last key is missing under value: wrap value under it
                    json.getJSONObject(path[0]).put(path[1], JSONObject().put(path[2], currentObj))
                }
            }


            return json
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return json
        }
    }

    companion object {
        private const val PATH = "ortb_response.value.native"
    }
}
