/*
 * Interstitial network config that, after the base parsing, also maps the "a_data" object into a
 * RefStringConfigAdNetworksDetails through gson.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialAdditionalData (adNetworkDetails: JSONObject?) : AdNetworkConfig4(adNetworkDetails, "interstitial") {

    lateinit var additionalData: RefStringConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseAdditionalData()
    }

    private fun parseAdditionalData() {

        // A missing json or "a_data" object yields a default instance, so additionalData is always
        // initialised once parseAll has run.
        additionalData = json?.optJSONObject("a_data")
            ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
            ?: RefStringConfigAdNetworksDetails()
    }
}
