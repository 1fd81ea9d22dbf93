/*
 * Parses the rewarded_interstitial section once, at construction, into Gson model objects.
 * adCidType is only carried for callers, and nothing here reads it.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The rewarded interstitial settings, read from the "rewarded_interstitial" section, with the cid
 * type its creative id is cached under.
 */
open class AdConfig3(config: JSONObject?, val adCidType: AdCidType) : AdConfigBase(config, "rewarded_interstitial") {
    /**
     * This is null when config is null or has no such section, and then every parse below returns
     * null. It must stay above the parsed properties. Kotlin initializes properties in declaration
     * order, so if it moved below them it would still be null when they are parsed.
     */
    private val section = config?.optJSONObject("rewarded_interstitial")

    /** The ad's JSON ("tag") and its objects ("obj"); defaults when absent. */
    val tagConfig = parse("tag", RefJsonConfigAdNetworksDetails::class.java) ?: RefJsonConfigAdNetworksDetails()
    val genericConfig = parse("obj", RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()

    /** The ad activity ("adpc") and ExoPlayer ("epdpc") pollers; null when the section has none. */
    val activityPollerConfig = parse("adpc", RefDynamicPollerConfigAdNetworksDetails::class.java)
    val exoplayerPollerConfig = parse("epdpc", RefDynamicPollerConfigAdNetworksDetails::class.java)

    /**
     * A key whose value is missing or not a JSON object gives null. A new Gson is built for each
     * key, and the object is passed through its JSON text.
     */
    private fun <T> parse(key: String, type: Class<T>): T? =
        section?.optJSONObject(key)?.let { Gson().fromJson(it.toString(), type) }
}
