/*
 * Reads one sub-object of a JSON config, chosen by key, and deserializes its "obj" and "data"
 * children with Gson into the two lateinit fields. The constructor picks the sub-object and then
 * calls parseAll, so both fields are set once construction ends. Any absent part yields a
 * default-constructed instance.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfigHolder(config: JSONObject?, key: String?) : AdConfigBase(config, key) {
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    val gson: Gson = GsonBuilder().create()
    var jsonObject: JSONObject? = JSONObject()

    init {
        // A null config or a missing key leaves jsonObject null, so both parse steps fall back to
        // defaults.
        jsonObject = config?.takeIf { it.has(key) }?.optJSONObject(key)
        parseAll()
    }

    private fun parseData() {
        val jsonObject = jsonObject?.optJSONObject("data")
        data = (jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } ?: RefStringConfigAdNetworksDetails())
    }

    private fun parseObj() {
        val jsonObject = jsonObject?.optJSONObject("obj")
        obj = (jsonObject?.let {
            gson.fromJson(
                jsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails())
    }

    open fun parseAll() {
        parseObj()
        parseData()

    }
}
