/*
 * Holds one network's remote settings, read from a single JSON section. The constructor picks the
 * object stored under key. loadAllConfigs then uses Gson to parse its wv, a_dialog, event, ad_obj
 * and prebid_cfg children into typed fields. A missing section leaves its field as it was: an
 * empty wv details object, a default prebid config, or null. The public loaders can run again
 * later and reparse the same stored section.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class RemoteAdConfig(json: JSONObject?, key: String?) :
    AdConfigBase(json, key),
    AdConfigProvider {
    private val gson = GsonBuilder().create()
    /**
     * Starts as an empty object, so with a null json or a missing key every loader finds no
     * sections.
     */
    private var configJson: JSONObject? = JSONObject()
    var wvConfig = RefGenericConfigAdNetworksDetails()
        private set
    var dialogConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var eventConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var adObjConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    /**
     * Unlike the other configs, this has a public setter. getBidderConfig returns whatever value
     * is current.
     */
    var prebidConfig: AdNetworkRemoteConfig = AdNetworkRemoteConfig()

    override fun getBidderConfig(): AdNetworkRemoteConfig = prebidConfig

    init {

        json?.let {
            // If the key exists but holds no object, optJSONObject gives null and every loader
            // skips its work.
            if (it.has(key)) {
                configJson = it.optJSONObject(key)
            }
        }
        // Must follow the configJson choice; otherwise the loaders would read the empty default.
        loadAllConfigs()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase =
        findPlayerConfig(adDataType, playerConfigOwner)

    private fun loadAdObjConfig() {
        configJson?.let {

            val wvJson = it.optJSONObject("ad_obj")
            if (wvJson != null) {
                adObjConfig = gson.fromJson(
                    wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java
                )
            }
        }
    }

    fun loadDialogConfig() {
        configJson?.let {

            val wvJson = it.optJSONObject("a_dialog")
            if (wvJson != null) {
                dialogConfig = gson.fromJson(
                    wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java
                )
            }
        }
    }

    fun loadEventConfig() {
        configJson?.let {

            val wvJson = it.optJSONObject("event")
            if (wvJson != null) {
                eventConfig = gson.fromJson(
                    wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java
                )
            }
        }
    }

    /**
     * The loaders are independent of each other, since each reads only its own child key.
     */
    fun loadAllConfigs() {
        loadWvConfig()
        loadDialogConfig()
        loadEventConfig()
        loadAdObjConfig()
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        configJson?.let {

            val prebidJson = it.optJSONObject("prebid_cfg")
            if (prebidJson != null) {
                // The parsed object replaces the default entirely rather than merging into it.
                prebidConfig = gson.fromJson(prebidJson.toString(), AdNetworkRemoteConfig::class.java)
            }
        }
    }

    private fun loadWvConfig() {
        configJson?.let {
            val wvJson = it.optJSONObject("wv")
            if (wvJson != null) {
                wvConfig = gson.fromJson(
                    wvJson.toString(), RefGenericConfigAdNetworksDetails::class.java
                )
            }
        }
    }
}
