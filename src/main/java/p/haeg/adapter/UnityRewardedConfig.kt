/*
 * Binds two settings objects from the "rewarded" section of Unity's network JSON through one
 * helper, and each falls back to a default instance on its own.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Unity's rewarded settings, read from the "rewarded" section of its network config.
 */
class UnityRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded") {
    /** How deep the shown activity is searched for URLs ("urls"); a missing section gives the defaults. */
    val config: RefGenericConfigAdNetworksDetails = section(json, "urls")

    /** How deep the shown activity is searched for the ad's WebView ("wv"). */
    val details: RefGenericConfigAdNetworksDetails = section(json, "wv")

    /**
     * Reads rewarded.<key>. A null json, a missing "rewarded" or a missing key all give a fresh
     * default, and each call uses its own Gson.
     */
    private fun section(json: JSONObject?, key: String): RefGenericConfigAdNetworksDetails =
        json?.optJSONObject("rewarded")?.optJSONObject(key)?.let {
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
