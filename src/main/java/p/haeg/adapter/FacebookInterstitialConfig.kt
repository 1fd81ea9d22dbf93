/*
 * Reads two optional detail objects, "max_adview" and "wv", from the "interstitial" section of the
 * config with Gson. Each field starts as a default instance and is replaced only during init or by
 * the public parse methods, since the setters are private. Calling a parse method again overwrites
 * the field, and a missing key resets it to defaults.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class FacebookInterstitialConfig(config: JSONObject?) : AdConfigBase(config, "interstitial") {
    var maxAdViewDetails : RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var wvDetails: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set

    init {
        // With no "interstitial" object, both detail fields keep their defaults.
        config?.let {
            it.optJSONObject("interstitial")?.let { json ->
                parseMaxAdView(json)
                parseWvDetails(json)
            }
        }
    }

    /**
     * A new Gson instance is built on every call.
     */
    fun parseMaxAdView(json: JSONObject) {
        // Gson yields null for an empty document, so fall back to defaults
        maxAdViewDetails = GsonBuilder().create().fromJson(
            json.optJSONObject("max_adview")?.toString() ?: "",
            RefGenericConfigAdNetworksDetails::class.java
        ) ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWvDetails(json: JSONObject) {
        // An absent "wv" becomes an empty string, which Gson reads as null, so the default
        // instance is used instead.
        wvDetails = GsonBuilder().create().fromJson(
            json.optJSONObject("wv")?.toString() ?: "",
            RefGenericConfigAdNetworksDetails::class.java
        ) ?: RefGenericConfigAdNetworksDetails()
    }
}
