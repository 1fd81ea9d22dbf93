/*
 * Turns a BidMachine native ad into a JSON object of its display fields. It can instead pass
 * through JSON already held by a bid request.
 */
package p.haeg.adapter

import io.bidmachine.nativead.NativeAd
import org.json.JSONObject

internal class BidMachineNativeDataProvider : AdDataConverter {

    override fun toJson(ad: Any): JSONObject? {
        // The class check runs first, so the type test is reached only when the BidMachine class
        // can be loaded.
        return if (ClassChecker.isClassAvailable("io.bidmachine.nativead.NativeAd") && ad is NativeAd) {
            JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
                put("has_video", ad.hasVideo())
                // Icon and image keys are left out when the asset or its URL is null.
                ad.icon?.remoteUrl?.let {
                    put("icon", it)
                }
                ad.mainImage?.remoteUrl?.let {
                    put("image", it)
                }
            }
        } else null
    }

    override fun toJsonWithData(nativeAd: Any, bidRequest: AdDataHolder<*>?): JSONObject? {
        // Ignores nativeAd and yields null unless the request data is a JSONObject.
        return bidRequest?.data as? JSONObject
    }
}
