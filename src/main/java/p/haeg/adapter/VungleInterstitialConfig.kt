/*
 * Holds the dynamic-poller settings for Vungle interstitials, bound by Gson from
 * "interstitial"."wv_dpc".
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Vungle's interstitial settings, read from the "interstitial" section of its network config.
 */
class VungleInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial") {
    /** How the shown activity is polled for the ad's WebView ("wv_dpc"); a missing section gives the defaults. */
    val dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails =
        json?.optJSONObject("interstitial")?.optJSONObject("wv_dpc")?.let {
            // Goes through text because Gson reads text, not org.json objects; keys the class
            // lacks are ignored.
            Gson().fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
}
