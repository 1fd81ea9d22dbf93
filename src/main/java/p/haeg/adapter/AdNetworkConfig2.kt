/*
 * Reads one keyed sub-object of a JSON configuration and maps five of its child objects into
 * Gson-built detail models. The constructor picks the sub-object, then parseAll fills every
 * lateinit field, so all of them are set once construction finishes. A child that is missing or
 * not an object yields a default-constructed model instead.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig2(parent: JSONObject?, key: String) : AdConfigBase(parent, key) {
    val gson: Gson = GsonBuilder().create()
    var json: JSONObject? = JSONObject()

    init {
        // If the key holds a non-object value, optJSONObject gives null, so json becomes null and
        // every field gets its default; an absent key keeps the empty object, with the same
        // result.
        if (parent?.has(key) == true) {
            json = parent.optJSONObject(key)
        }
        // parseAll is open and runs from this init, so an override executes before a subclass's
        // own property initializers.
        parseAll()
    }

    lateinit var maxObject: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefStringConfigAdNetworksDetails

    fun parseCreativeId() {
        // A Gson mapping failure is not caught here and propagates out of the constructor.
        creativeId =
            json?.optJSONObject("crid")
                ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseData() {
        data =
            json?.optJSONObject("data")
                ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseDataTarget() {
        dataTarget =
            json?.optJSONObject("data_target")
                ?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    fun parseGoogleObject() {
        googleObject =
            json?.optJSONObject("g_obj")
                ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseMaxObject() {
        maxObject =
            json?.optJSONObject("max_obj")
                ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    open fun parseAll() {
        parseMaxObject()
        parseGoogleObject()
        parseData()
        parseDataTarget()
        parseCreativeId()
    }
}
