/*
 * Selects the banner section of the config in the constructor and maps three of its entries, data,
 * crid and wv, into details objects with Gson. parseConfigs fills the three lateinit fields in a
 * fixed order, and each parser reads jsonConfig. Setting jsonConfig and calling parseConfigs again
 * therefore rebuilds all three.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Banner settings read from the "banner" section of the network config.
 */
internal class PangleBannerConfig(
    config: JSONObject?
) : AdConfigBase(config, "banner") {
    /**
     * Stays an empty object when the config is null or lacks the format key, so every parser falls
     * back to defaults.
     */
    internal var jsonConfig: JSONObject? = JSONObject()
    /**
     * Declared above the init block, so it is built before the constructor calls the parsers.
     * Kotlin runs property initialisers and init blocks in source order, so a Gson declared below
     * would still be null during parsing.
     */
    val gson: Gson = GsonBuilder().create()

    internal lateinit var webView: RefGenericConfigAdNetworksDetails
    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails

    init {
        config?.let {
            if (it.has(adFormatKey))
                // optJSONObject returns null for a non-object value, and that null replaces the
                // empty default.
                it.optJSONObject(adFormatKey).let { jsonConfig = it }
        }
        // Runs after jsonConfig is set, so the lateinit fields are always initialised once
        // construction ends.
        parseConfigs()
    }

    fun parseConfigs() {
        parseDataConfig()
        parseCridConfig()
        parseWebViewConfig()
    }

    /**
     * A missing or non-object "data" entry yields an empty details object rather than null.
     */
    fun parseDataConfig() {
        this.data =
            jsonConfig?.optJSONObject("data")
                ?.let {
                    // The entry is turned back into JSON text because Gson reads a string here,
                    // and any exception Gson throws is not caught, so it reaches the caller of
                    // parseConfigs.
                    gson.fromJson(
                        it.toString(),
                        RefJsonConfigAdNetworksDetails::class.java
                    )
                }
                ?: RefJsonConfigAdNetworksDetails()
    }

    fun parseCridConfig() {
        this.creativeId =
            this.jsonConfig?.optJSONObject("crid")
                ?.let {
                    // Same mapping as the data entry, stored in creativeId.
                    gson.fromJson(
                        it.toString(),
                        RefJsonConfigAdNetworksDetails::class.java
                    )
                }
                ?: RefJsonConfigAdNetworksDetails()
    }

    /**
     * The "wv" entry uses the generic details type, unlike the JSON-typed data and crid entries.
     */
    fun parseWebViewConfig() {
        this.webView =
            this.jsonConfig?.optJSONObject("wv")
                ?.let {
                    gson.fromJson(
                        it.toString(),
                        RefGenericConfigAdNetworksDetails::class.java
                    )
                }
                ?: RefGenericConfigAdNetworksDetails()
    }

}
