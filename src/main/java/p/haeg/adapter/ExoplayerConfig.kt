/*
 * Extends BaseConfig by parsing two optional nested JSON objects with gson into the exoplayer and
 * exoplayerDynamicPoller detail fields.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class ExoplayerConfig(
    jsonObject: JSONObject?,
    jsonString: String
) : BaseConfig(jsonObject, jsonString) {
    lateinit var exoplayer: RefGenericConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    /**
     * These lateinit fields are set only here, so reading them before load throws. Each parser
     * falls back to a default instance when its key or the JSON object is missing, so after load
     * both fields are set.
     */
    override fun load() {
        super.load()
        parseDynamicPollerDetails()
        parseExoplayerDetails()
    }

    fun parseExoplayerDetails() {
        val json = jsonObject?.optJSONObject("ex_obj")
        exoplayer = json?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDynamicPollerDetails() {
        val json = jsonObject?.optJSONObject("ex_dpc")
        exoplayerDynamicPoller = json?.let { gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java) }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
