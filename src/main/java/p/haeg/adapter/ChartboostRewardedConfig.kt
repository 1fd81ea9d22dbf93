package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

class ChartboostRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded") {
    /** How deep the ad object is searched for its impression activity ("act"). */
    val activityConfig: RefGenericConfigAdNetworksDetails = section(json, "act")

    /** How deep the shown ad is searched for its WebView ("wv"). */
    val webViewConfig: RefGenericConfigAdNetworksDetails = section(json, "wv")

    private fun section(json: JSONObject?, key: String): RefGenericConfigAdNetworksDetails =
        json?.optJSONObject("rewarded")?.optJSONObject(key)?.let {
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
