/*
 * Turns the per-format section of a JSON result into four typed config objects for an ad network.
 * The constructor stores the object found under the ad format name in configJson. parseAllConfigs
 * then runs four parsers, each reading one sub-object ("wv", "cid", "obj", "dpc") and converting
 * it with Gson. Every config field starts as a default instance, so a missing result, format or
 * key leaves that default in place.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

@Suppress("unused")
open class AdNetworkConfigProvider(
    resultJson: JSONObject?,
    adFormat: String,
) : AdConfigBase(resultJson, adFormat) {

    val gson: Gson = GsonBuilder().create()

    /**
     * Stays an empty object when resultJson is null or has no object for adFormat, so the parsers
     * then find none of their keys.
     */
    var configJson: JSONObject = JSONObject()
    var webViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    var cidConfig: RefJsonConfigAdNetworksDetails = RefJsonConfigAdNetworksDetails()
    var objConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails =
        RefDynamicPollerConfigAdNetworksDetails()

    init {
        resultJson
            ?.optJSONObject(adFormat)
            ?.let {
                configJson = it
                parseAllConfigs()
            }
        parseAllConfigs()
    }

    fun parseObjConfig() {
        // Gson maps the sub-object's string form onto the config class; a field whose type doesn't
        // match makes fromJson throw, and nothing here catches it.
        configJson
            .optJSONObject("obj")
            ?.let {
                objConfig =
                    gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            } ?: return
    }

    fun parseCidConfig() {
        configJson
            .optJSONObject("cid")
            ?.let {
                cidConfig =
                    gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
            } ?: return
    }

    fun parseDynamicPollerConfig() {
        configJson
            .optJSONObject("dpc")
            ?.let {
                dynamicPollerConfig =
                    gson.fromJson(
                        it.toString(),
                        RefDynamicPollerConfigAdNetworksDetails::class.java
                    )
            } ?: return
    }

    fun parseAllConfigs() {
        parseWebViewConfig()
        parseCidConfig()
        parseObjConfig()
        parseDynamicPollerConfig()
    }

    fun parseWebViewConfig() {
        configJson
            .optJSONObject("wv")
            ?.let {
                webViewConfig =
                    gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            } ?: return
    }

}
