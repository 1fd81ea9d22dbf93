/*
 * Adds two entries to the native section parse, "j_data" and "l_page", each mapped from the
 * inherited json with the inherited gson into a details object. Because parseAll is overridden,
 * both are rebuilt whenever parseAll runs.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class PangleNativeConfig(json: JSONObject?) : AdNetworkConfig2(json, "native") {

    /**
     * Both are lateinit and this class assigns them only in the loaders, so reading either before
     * parseAll has run throws UninitializedPropertyAccessException.
     */
    lateinit var jsonData: RefJsonConfigAdNetworksDetails
    lateinit var landingPage: RefStringConfigAdNetworksDetails

    /**
     * The base parse runs first, so both loaders below read json after the parent has handled it.
     */
    override fun parseAll() {
        super.parseAll()
        loadJsonConfig()
        loadLandingPageConfig()
    }

    /**
     * Public, so it can also be called on its own; each call builds a new object from the current
     * json.
     */
    fun loadJsonConfig() {
        // Falls back to an empty details object when "j_data" is absent or not an object, so the
        // lateinit property is always set after parsing.
        jsonData = json?.optJSONObject("j_data")?.let {
            gson.fromJson<RefJsonConfigAdNetworksDetails>(
                it.toString(), RefJsonConfigAdNetworksDetails::class.java
            )
        } ?: RefJsonConfigAdNetworksDetails()
    }

    fun loadLandingPageConfig() {
        // Same fallback for "l_page": a missing or non-object entry yields an empty details object
        // rather than leaving the property uninitialised.
        landingPage = json?.optJSONObject("l_page")?.let {
            gson.fromJson<RefStringConfigAdNetworksDetails>(
                it.toString(), RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails()
    }
}
