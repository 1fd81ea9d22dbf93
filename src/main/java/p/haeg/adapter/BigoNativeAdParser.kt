/*
 * Turns a native ad into a JSONObject of its text fields, creative type, icon flag and
 * video-controller presence, but only when the NativeAd class is present at runtime.
 * toJsonWithData ignores the ad and returns the holder's data when that data is a JSONObject.
 */
package p.haeg.adapter

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

class BigoNativeAdParser : AdDataConverter {

    override fun toJson(ad: Any): JSONObject? {
        // The cast to NativeAd happens only after the class check passes. A missing class or a
        // non-NativeAd object gives null.
        return ClassChecker.isClassAvailable("sg.bigo.ads.api.NativeAd")
            .takeIf { it }
            ?.let { (ad as? NativeAd)?.let(::toJson) }
    }

    private fun toJson(ad: NativeAd): JSONObject {
        return JSONObject().apply {
            // With org.json, putting a null value removes the key, so null fields are simply left
            // out of the result.
            put("title", ad.title)
            put("description", ad.description)
            put("action", ad.callToAction)
            ad.creativeType?.let {
                put("type", it.name)
            }
            put("advertiser", ad.advertiser)
            put("warning", ad.warning)
            put("hasIcon", ad.hasIcon())
            // has_video_controller is either true or absent, never false.
            ad.videoController?.let {
                put("has_video_controller", true)
            }
        }
    }

    override fun toJsonWithData(
        nativeAd: Any,
        adDataHolder: AdDataHolder<*>?
    ): JSONObject? = adDataHolder?.data as? JSONObject
}
