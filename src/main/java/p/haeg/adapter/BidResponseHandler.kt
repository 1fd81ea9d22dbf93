/*
 * Pulls creative data for one impression out of a bid response reached from an ad view. The first
 * bid whose impid equals uuid sets the response data to its crid and passes its adm to
 * parseResponse.
 */
package p.haeg.adapter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class BidResponseHandler(adNetworkParams: AdNetworkParams) :
    PrebidMetaDataExtractor(adNetworkParams) {

    @Throws(JSONException::class)
    fun extractFromAdView(adView: WeakReference<Any>, uuid: String) {
        // Returns early when the networking class is absent, or when a data type is known and
        // response data is already filled; && binds tighter than ||.
        if (!ClassChecker.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask") ||
            getDataType() != AdDataType.UNKNOWN && getResponseData().isNotBlank()) {
            return
        }

        getPrebidResponse(adView)?.let {
            // Builds a JSONObject from the fetched response, so a malformed response surfaces as
            // the declared JSONException.
            parseSeatBids(JSONObject(it), uuid)
        }
    }

    private fun parseSeatBids(response: JSONObject, uuid: String) {
        val seatBids = response.optJSONArray("seatbid") ?: return
        for (i in 0 until seatBids.length()) {
            // An entry without a bid array ends the whole scan, not just that entry.
            var bids = seatBids.optJSONObject(i).optJSONArray("bid") ?: return
            findBid(bids, uuid)?.let {
                return
            }
        }
    }

    private fun findBid(array: JSONArray, impId: String): JSONObject? {
        for (i in 0 until array.length()) {
            val bid = array.optJSONObject(i)

            if (bid != null && impId == bid.optString("impid")) {
                setResponseData(bid.optString("crid"))
                parseResponse(bid.optString("adm"))
                return bid
            }
        }

        return null
    }
}
