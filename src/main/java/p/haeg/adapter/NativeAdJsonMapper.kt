/*
 * Turns a Google Mobile Ads NativeAd into a JSON object of its text fields, icon and image URIs,
 * or returns stored JSON from a data holder. The class check runs before the type check, so
 * NativeAd is not touched when the library is absent.
 */
package p.haeg.adapter

import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject

class NativeAdJsonMapper : AdDataConverter {

    override fun toJson(source: Any): JSONObject? {
        return if (ClassChecker.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd") && source is NativeAd) {
            toJsonFromNativeAd(source)
        } else {
            null
        }
    }

    private fun toJsonFromNativeAd(ad: NativeAd): JSONObject? {
        return try {
            JSONObject().apply {
                put("icon", ad.icon?.uri)
                put("advertiser", ad.advertiser)
                put("body", ad.body)
                put("callToActionText", ad.callToAction)
                put("headline", ad.headline)
                put("price", ad.price)
                put("starRating", ad.starRating)
                put("store", ad.store)
                // Each image URI is stored under its list index as the key
                ad.images.forEachIndexed { index, image ->
                    put(index.toString(), image.uri)
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the ad is logged and gives null rather than a partial
            // object.
            ErrorLogger.log(e)
            null
        }
    }

    override fun toJsonWithData(
        source: Any,
        holder: AdDataHolder<*>?,
    ): JSONObject? {
        // Gives null when the holder is null or its data is not a JSONObject; source is ignored.
        return holder?.data as? JSONObject
    }
}
