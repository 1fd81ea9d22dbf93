/*
 * Contract for turning a loaded ad object into JSON, either on its own or merged with its held
 * data.
 */
package p.haeg.adapter

import org.json.JSONObject

/**
 * Turns a loaded native ad object into the JSON the engine checks, alone or with the ad data
 * held for it.
 */
interface AdDataConverter {
    fun toJson(ad: Any): JSONObject?

    fun toJsonWithData(ad: Any, adDataHolder: AdDataHolder<*>?): JSONObject?
}
