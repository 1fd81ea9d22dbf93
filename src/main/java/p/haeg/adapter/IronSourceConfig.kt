/*
 * Adds to AdConfigBase one lookup parsed from the same JSON the base class receives. Gson maps the
 * org.json object by way of its text, so keys Gson does not recognize are ignored.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * ironSource's rewarded settings, read from the "rewarded" section of its network config.
 */
class IronSourceConfig(json: JSONObject?) : AdConfigBase(json, "rewarded") {
    /** Where the bid response is read ("tag"); a missing section gives the defaults. */
    val tagConfig: RefGenericConfigAdNetworksDetails =
        json?.optJSONObject("rewarded")?.optJSONObject("tag")?.let {
            Gson().fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
