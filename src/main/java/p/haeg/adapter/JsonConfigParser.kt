package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Base configuration class for ad networks.
 *
 * This open class serves as a base for different types of configurations in an ad network.
 *
 * @property objectConfig The general configuration for the ad network.
 * @property wvConfig The web view specific configuration for the ad network.
 * @property dataConfig The data specific configuration for the ad network.
 */
open class JsonConfigParser(json: JSONObject?, adFormatKey: String) : AdConfigBase(json, adFormatKey) {
    lateinit var objectConfig: RefGenericConfigAdNetworksDetails
    lateinit var wvConfig: RefGenericConfigAdNetworksDetails
    lateinit var dataConfig: RefStringConfigAdNetworksDetails
    val gson: Gson = GsonBuilder().create()
    /**
     * Starts as an empty object; if the format key exists but is not an object, optJSONObject sets
     * it to null and every section falls back to defaults.
     */
    var configJson: JSONObject? = JSONObject()
        private set

    init {
        if (json?.has(adFormatKey) == true) {
            configJson = json.optJSONObject(adFormatKey)
        }
        // Called from the base init, so an override runs before subclass property initialisers;
        // subclasses must only touch fields that parseAll itself assigns.
        parseAll()
    }

    private fun parseData() {
        // A missing or non-object "data" section yields a default instance, so dataConfig is
        // always set after parseAll.
        dataConfig = configJson?.optJSONObject("data")?.let {
            gson.fromJson(
                it.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseObject() {
        objectConfig = configJson?.optJSONObject("obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * Order matters only to overrides: they should call super first so the shared sections exist
     * before their own.
     */
    open fun parseAll() {
        parseObject()
        parseWebView()
        parseData()
    }

    private fun parseWebView() {
        wvConfig = configJson?.optJSONObject("wv")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

}
