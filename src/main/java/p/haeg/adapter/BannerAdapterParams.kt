/*
 * Extends the parent's banner settings with a mediator object that Gson parses from the m_obj
 * section after the parent's configs load.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Bigo Ads's banner settings, read from the "banner" section of its network config.
 */
class BannerAdapterParams(json: JSONObject?) : BigoRewardedAdapterConfig(json, "banner") {

    /** Where the mediator's custom event adapter is found in its ad view ("m_obj"). */
    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun loadAllConfigs() {
        super.loadAllConfigs()
        // A missing configJson or m_obj gives an empty default, so the lateinit field is always
        // set once loadAllConfigs has returned normally.
        mediatorObject = configJson?.optJSONObject("m_obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
