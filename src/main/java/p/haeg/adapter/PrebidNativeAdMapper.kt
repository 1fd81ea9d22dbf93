/*
 * Turns a PrebidNativeAd into flat JSON that holds its text fields and image URLs; any other
 * object gives null. toJsonWithData ignores the ad and returns the holder's data only when that
 * data is already a JSONObject.
 */
package p.haeg.adapter

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdMapper : AdDataConverter {

    override fun toJson(nativeAd: Any): JSONObject? {
        if (nativeAd is PrebidNativeAd) {
            return buildJson(nativeAd)
        }
        return null
    }

    fun buildJson(nativeAd: PrebidNativeAd): JSONObject? {
        try {
            val json = JSONObject()
            json.put("icon", nativeAd.iconUrl)
            json.put("title", nativeAd.title)
            // The body key takes sponsoredBy; the description is stored separately under its own
            // key.
            json.put("body", nativeAd.sponsoredBy)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("description", nativeAd.description)
            json.put("imageUrl", nativeAd.imageUrl)
            // Each image URL is stored under its list index as the key, so two images give the
            // keys "0" and "1".
            nativeAd.images.forEachIndexed { index, nativeImage: NativeImage ->
                json.put(index.toString(), nativeImage.url)
            }
            return json
        } catch (e: Exception) {
            // Any failure is logged and returns null instead of a partly filled object.
            ErrorLogger.log(e)
            return null
        }
    }

    override fun toJsonWithData(nativeAd: Any, adData: AdDataHolder<*>?): JSONObject? {
        return adData?.data as? JSONObject
    }
}
