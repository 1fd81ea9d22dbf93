package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * GAM's native settings, read from the "native" section of its network config.
 */
class GamNativeConfig(json: JSONObject?) : JsonConfigParser(json, "native") {
    /** The click action type whose URL becomes a video's click-through; 0 when not configured. */
    val clickActionType: Int = json?.optJSONObject("native")?.optInt("click_action_type", 0) ?: 0

    /** The lookup of the native ad's JSON ("data"). */
    val config: RefStringConfigAdNetworksDetails
        get() = dataConfig

    /** The markup lookup ("markup"): its key finds the markup text, its reg the id within it. */
    val extractorConfig: RefStringConfigAdNetworksDetails = configJson?.optJSONObject("markup")
        ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
        ?: RefStringConfigAdNetworksDetails()

    /** How deep a mediated ad is searched for the GMA native ad object ("obj"). */
    val timeout: Int
        get() = objectConfig.md

    /** The markup text held in a GMA native ad, or null when none is found. */
    fun getMarkup(adObject: Any?, sdk: AdSdk, format: AdFormat): String? =
        TagResolver.resolve<String>(AdCidType.GAM_PREBID_NATIVE_STRING, adObject, extractorConfig.key, extractorConfig.getActualMd(sdk, format))?.value
}
