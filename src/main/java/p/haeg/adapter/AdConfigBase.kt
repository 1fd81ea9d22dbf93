/*
 * Reads the "player" section found under adFormatKey in the given JSON into player configs kept
 * per owner name, and serves lookups by ad data type and owner. Lookups fall back from the owner's
 * own entry to the first stored entry and then to a default RefPlayerConfigBase, so callers always
 * get an object even when no JSON or no "player" section was given.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class AdConfigBase(json: JSONObject?, val adFormatKey: String?) {


    /**
     * Keyed by owner name from the JSON, or by "none" when the section holds only a "base" entry.
     */
    private var playerConfigs = mutableMapOf<String, RefPlayerConfigAdNetworksDetails>()

    init {
        json?.optJSONObject(adFormatKey)?.optJSONObject("player")?.let { playerConfigJson ->
            try {
                // Check if we have only "base" key
                val keys = playerConfigJson.keys().asSequence().toList()
                // For {"base":{...}} the whole player object is parsed once and stored as "none";
                // for {"ad":{...},"x":{...}} each key's own object becomes a separate entry.
                if (keys.size == 1 && keys.contains("base")) {
                    // Single "base" config
                    playerConfigs["none"] = parsePlayerConfig(playerConfigJson)
                } else {
                    // One config per owner key
                    playerConfigJson.keys().forEach { owner ->
                        playerConfigs[owner] = parsePlayerConfig(playerConfigJson.optJSONObject(owner))
                    }
                }
            } catch (e: Exception) {
                // A parse failure is logged, not rethrown; entries stored before the failing key
                // stay in the map.
                ErrorLogger.log(e)
            }
        }
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase {
        return findPlayerConfig(adDataType, PlayerConfigOwner.AD)
    }

    @Throws(IllegalAccessException::class)
    internal fun parsePlayerConfig(json: JSONObject?): RefPlayerConfigAdNetworksDetails {
        val gson = Gson()
        val playerConfig =
            gson.fromJson(json?.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        playerConfig?.setup()
        // setup() runs on the parsed object before it is returned.
        return playerConfig
    }

    fun findPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        // If the map holds only "none" and the owner's configName differs, the first stored value
        // is used instead; an empty map gives the default below.
        val playerConfig = if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]?.getPlayerConfig(adDataType)
        } else {
            playerConfigs.values.firstOrNull()?.getPlayerConfig(adDataType)
        }
        return playerConfig ?: RefPlayerConfigBase()
    }
}
