/*
 * Parses five settings objects out of the banner section with Gson, each under its own key.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Chartboost's banner settings, read from the "banner" section of its network config.
 */
class ChartboostBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner") {
    /**
     * Must stay declared above the properties that call parse, because properties initialise in
     * order; with no json or no banner section, an empty object makes every key fall back to its
     * default.
     */
    private val bannerJson = json?.optJSONObject("banner") ?: JSONObject()

    /** Where the ad object is found ("obj"); a missing section gives the defaults. */
    val adConfig: RefGenericConfigAdNetworksDetails = parse("obj")

    /** Where the creative id is read ("cid"); a missing section gives the defaults. */
    val creativeId: RefGenericConfigAdNetworksDetails = parse("cid")

    /** How deep the shown banner is searched for its WebView ("wv"). */
    val mdConfig: RefGenericConfigAdNetworksDetails = parse("wv")

    /** Where the banner is found inside an AdMob ad view ("ad_obj"). */
    val bannerParams: RefGenericConfigAdNetworksDetails = parse("ad_obj")

    /** Where the banner's frame is found inside a GAM ad view ("gam_obj"). */
    val gamParams: RefGenericConfigAdNetworksDetails = parse("gam_obj")

    /**
     * Each section is turned back into text and parsed by a new Gson; a missing or non-object
     * value gives a default-built RefGenericConfigAdNetworksDetails.
     */
    private fun parse(key: String): RefGenericConfigAdNetworksDetails =
        bannerJson.optJSONObject(key)?.let {
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
