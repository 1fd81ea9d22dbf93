package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Configuration for the rewarded ad format.
 *
 * Extends [AdNetworkConfig2] and additionally parses the `urls` details.
 *
 * @property urls Details parsed from the `urls` section.
 */
class PangleRewardedConfig(parent: JSONObject) : AdNetworkConfig2(parent, "rewarded") {

    /**
     * Reading this before `parseAll()` has run throws, because the property is lateinit.
     */
    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        // The base sections are parsed before `urls`.
        super.parseAll()
        loadUrls()
    }

    /**
     * Loads URL configuration from the "urls" JSON object.
     */
    private fun loadUrls() {
        // A missing or non-object `urls`, or a null `json`, gives default details.
        urls = json?.optJSONObject("urls")?.let { value ->
            gson.fromJson(
                value.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
