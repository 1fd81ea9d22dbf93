/*
 * Adds the parsed "obj" details to the shared config parsing. load must run before objectConfig is
 * read, since reading a lateinit field before it is set throws.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * myTarget's settings for one ad format, read from that format's section of its network config.
 */
open class MyTargetConfigHolder(json: JSONObject?, adFormatKey: String) : ExoplayerConfig(json, adFormatKey) {
    lateinit var objectConfig: RefGenericConfigAdNetworksDetails

    /** A missing or non-object "obj" section gives default details. */
    override fun load() {
        super.load()
        // super.load runs first so the base settings are in place; a null config JSON also gives
        // default details.
        objectConfig = jsonObject?.optJSONObject("obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
