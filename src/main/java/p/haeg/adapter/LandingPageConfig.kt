/*
 * Reads the Bigo native config and adds the landing page ("l_page") and image ("img") sections,
 * each falling back to an empty config when missing.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class LandingPageConfig(json: JSONObject?) : BigoRewardedAdapterConfig(json, "native") {

    lateinit var landingPage: RefGenericConfigAdNetworksDetails

    /** Where the ad's image is found ("img"). */
    lateinit var imageConfig: RefGenericConfigAdNetworksDetails

    override fun loadAllConfigs() {
        // Runs the parent's parsing first, so base sections are filled before these two.
        super.loadAllConfigs()
        parseLandingPage()
        // An absent "img" or null configJson yields a default config, never an uninitialized
        // property.
        imageConfig = configJson?.optJSONObject("img")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseLandingPage() {
        landingPage = configJson?.optJSONObject("l_page")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

}
