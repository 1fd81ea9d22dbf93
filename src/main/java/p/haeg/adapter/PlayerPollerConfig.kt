/*
 * Extends the base config parsing with the mp_pol player-poller settings, which are deserialized
 * with Gson.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import org.json.JSONObject

class PlayerPollerConfig(jsonObject: JSONObject, configJson: String) :
    JsonConfigParser(jsonObject, configJson) {

    /**
     * Set only by parseAll, so calling getPlayerPoller before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parsePlayerPoller()
    }

    fun getPlayerPoller(): RefDynamicPollerConfigAdNetworksDetails {
        return playerPoller
    }

    private fun parsePlayerPoller() {
        val mainObj = configJson
        // A missing configJson or mp_pol object yields a default-constructed config instead of
        // null.
        playerPoller = mainObj
            ?.optJSONObject("mp_pol")
            ?.let {
                gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
            } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
