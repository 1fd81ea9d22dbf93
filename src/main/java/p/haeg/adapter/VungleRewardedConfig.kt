/*
 * Holds the dynamic-poller settings for Vungle rewarded ads, bound from "rewarded"."wv_dpc".
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Vungle's rewarded settings, read from the "rewarded" section of its network config.
 */
class VungleRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded") {
    /** How the shown activity is polled for the ad's WebView ("wv_dpc"); a missing section gives the defaults. */
    val dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails =
        json?.optJSONObject("rewarded")?.optJSONObject("wv_dpc")?.let {
            // Gson binds the sub-object's text onto the class's fields, ignoring keys the class
            // has no field for.
            Gson().fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
}
