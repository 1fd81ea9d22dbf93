/*
 * Extends RemoteAdConfig with one extra lookup, parsed from the same JSON the base class receives.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * A GAM format config that also says where the in-app bidding auction id stands in the ad's data
 * ("iab_auction_id": key, length and regex); null when its section is absent.
 */
open class GamBidConfig(json: JSONObject?, key: String) : RemoteAdConfig(json, key) {
    val inAppBiddingAuctionID: RefGenericConfigAdNetworksDetails? =
        json?.optJSONObject(key)?.optJSONObject("iab_auction_id")?.let {
            // Gson builds the details class from the object's text, because it cannot read
            // org.json objects directly. A new Gson is made for each config.
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
}
