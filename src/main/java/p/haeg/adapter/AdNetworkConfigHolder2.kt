/*
 * Reads one ad network's section from a JSON configuration and turns three of its sub-objects into
 * typed settings with Gson. The constructor picks the object stored under the given key, or an
 * empty object when the config or key is missing. The init block then parses the "wv", "obj" and
 * "wv_dpc" entries into the three lateinit fields. A missing entry yields a default-constructed
 * details object, so all three fields are set once construction ends.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class AdNetworkConfigHolder2(config: JSONObject?, key: String?) :
    AdConfigBase(config, key) {
    private val gson: Gson = GsonBuilder().create()
    private var json = config?.optJSONObject(key) ?: JSONObject()
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var dynamicWV: RefDynamicPollerConfigAdNetworksDetails

    /**
     * This must stay below gson and json, because property initializers and init blocks run in
     * declaration order; moved above them, the parsing would see those fields still unset.
     */
    init {
        parseAllConfigs()
    }

    private fun parseDynamicPollerConfig() {
        dynamicWV = json.optJSONObject("wv_dpc")?.toString()?.let {
            gson.fromJson(it, RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    private fun parseObjConfig() {
        obj = json.optJSONObject("obj")?.toString()?.let {
            gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseAllConfigs() {
        parseWebViewConfig()
        parseObjConfig()
        parseDynamicPollerConfig()
    }

    private fun parseWebViewConfig() {
        wv = json.optJSONObject("wv")?.toString()?.let {
            gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
