/*
 * Interstitial network config that reads the optional "urls" object into
 * RefGenericConfigAdNetworksDetails through gson after the base parsing, falling back to a default
 * instance when the key is absent.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialUrlsConfig(json: JSONObject?) : AdNetworkConfig2(json, "interstitial"){

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseUrls()
    }

    private fun parseUrls() {
        urls = json?.optJSONObject("urls")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
