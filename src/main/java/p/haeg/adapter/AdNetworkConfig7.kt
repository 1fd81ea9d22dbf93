/*
 * Reads the object under configName from a JSON config and uses Gson to turn its "obj" and "data"
 * children into generic and string ad network detail models. Missing parts fall back to empty
 * models, so both lateinit properties are set once construction ends.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig7(jsonObject: JSONObject?, configName: String?) :
    AdConfigBase(jsonObject, configName) {

    private var json: JSONObject? = JSONObject()
    lateinit var obj: RefGenericConfigAdNetworksDetails
        private set
    lateinit var data: RefStringConfigAdNetworksDetails
        private set
    private val gson: Gson = GsonBuilder().create()

    /**
     * json and gson are declared above this block, so their initializers have run before
     * parseConfigs uses them. If configName holds a non-object, optJSONObject gives null and both
     * models fall back to their defaults.
     */
    init {
        if (jsonObject != null && jsonObject.has(configName)) {
            json = jsonObject.optJSONObject(configName)
        }
        parseConfigs()
    }

    fun parseStringConfig() {
        val dataJson = json?.optJSONObject("data")
        data = (if (dataJson != null) {
            gson.fromJson(
                dataJson.toString(), RefStringConfigAdNetworksDetails::class.java
            )
        } else null) ?: RefStringConfigAdNetworksDetails()
    }

    fun parseGenericConfig() {
        val objJson = json?.optJSONObject("obj")
        obj = (if (objJson != null) {
            gson.fromJson(
                objJson.toString(), RefGenericConfigAdNetworksDetails::class.java
            )
        } else null) ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseConfigs() {
        parseGenericConfig()
        parseStringConfig()
    }
}
