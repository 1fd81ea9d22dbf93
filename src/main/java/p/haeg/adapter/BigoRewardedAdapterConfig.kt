/*
 * Reads the JSON object stored under key and parses its "obj", "wv" and "data" children into
 * config details with Gson. A child that is missing or is not an object leaves a
 * default-constructed instance instead. All three lateinit fields are set while the constructor
 * runs.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class BigoRewardedAdapterConfig(json: JSONObject?, key: String?) : AdConfigBase(json, key) {

    val gson: Gson = GsonBuilder().create()
    var configJson: JSONObject? = JSONObject()
        private set

    /**
     * gson and configJson are declared above this block, so they are already initialised when it
     * runs. The lateinit fields below have no initialisers that could overwrite what is set here.
     */
    init {
        // If json is null or lacks key, configJson stays an empty object. If the value under key
        // is not an object, optJSONObject gives null. Either way, every loader falls back to its
        // default.
        if (json != null && json.has(key)) {
            configJson = json.optJSONObject(key)
        }
        loadAllConfigs()
    }

    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    fun loadObjectConfig() {
        obj =
            configJson?.optJSONObject("obj")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadWebViewConfig() {
        wv =
            configJson?.optJSONObject("wv")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadDataConfig() {
        data =
            configJson?.optJSONObject("data")?.let {
                gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
            } ?: RefStringConfigAdNetworksDetails()
    }

    /**
     * This is called from the init block, so an override runs while this constructor is still
     * executing.
     */
    open fun loadAllConfigs() {
        loadObjectConfig()
        loadWebViewConfig()
        loadDataConfig()
    }
}
