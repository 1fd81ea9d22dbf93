/*
 * Holds Vungle's banner WebView-search settings, bound by Gson from the nested "banner"."wv"
 * object.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Vungle's banner settings, read from the "banner" section of its network config.
 */
class VungleBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner") {
    /** How deep the banner view is searched for its WebView ("wv"); a missing section gives the defaults. */
    val adConfig: RefGenericConfigAdNetworksDetails =
        json?.optJSONObject("banner")?.optJSONObject("wv")?.let {
            // The sub-object goes back to text for Gson, which fills matching fields and ignores
            // keys the class has no field for.
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
