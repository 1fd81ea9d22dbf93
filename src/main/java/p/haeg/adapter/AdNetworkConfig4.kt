/*
 * Pulls one ad format's section out of a config JSON and uses Gson to turn four of its child
 * objects into typed models, all during construction. The constructor picks the section, then
 * parseAll fills obj, wv, data and internalData, so these lateinit fields are set once
 * construction ends. A missing or non-object entry yields a fresh empty model rather than null.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig4(config: JSONObject?, adFormatKey: String) : AdConfigBase(config, adFormatKey) {

    val gson: Gson = GsonBuilder().create()
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var internalData : RefStringConfigAdNetworksDetails
    /**
     * Stays an empty object when config is null or lacks adFormatKey. It becomes null if that key
     * holds a non-object, and then every parse falls back to defaults.
     */
    var json: JSONObject? = JSONObject()
        private set

    init {
        if (config?.has(adFormatKey) == true) {
            // For example, with config {"native":{"obj":{...}}} and key "native", only obj is
            // parsed from JSON, and wv, data and internalData get empty models.
            json = config.optJSONObject(adFormatKey)
        }
        parseAll()
    }

    fun parseData() {
        data =
            json?.optJSONObject("data")
                ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseInternalData() {
        internalData =
            json?.optJSONObject("in_data")
                ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObj() {
        obj =
            json?.optJSONObject("obj")
                ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Runs from init, so an override runs before the subclass's own fields are initialised.
     */
    open fun parseAll() {
        parseObj()
        parseWv()
        parseData()
        parseInternalData()
    }

    fun parseWv() {
        wv = json?.optJSONObject("wv")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
