/*
 * Holds Unity's interstitial URL-search settings, bound by Gson from the nested
 * "interstitial"."urls" object of the network JSON.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Unity's interstitial settings, read from the "interstitial" section of its network config.
 */
class UnityInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial") {
    /** How deep the shown activity is searched for URLs ("urls"); a missing section gives the defaults. */
    val config: RefGenericConfigAdNetworksDetails =
        json?.optJSONObject("interstitial")?.optJSONObject("urls")?.let {
            // The org.json object goes back to text for Gson, which fills matching fields and
            // ignores keys the class has no field for.
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
