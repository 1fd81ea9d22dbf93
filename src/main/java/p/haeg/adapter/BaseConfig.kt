/*
 * jsonObject holds the key's section, or null when json or the section is missing.
 */
package p.haeg.adapter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * The section of a network config stored under one key; subclasses parse their parts in load,
 * which runs once on construction.
 */
open class BaseConfig(json: JSONObject?, key: String) : AdConfigBase(json, key) {
    val gson: Gson = GsonBuilder().create()
    val jsonObject: JSONObject? = json?.optJSONObject(key)

    init {
        // Runs after gson and jsonObject are set, but before any subclass property is initialised.
        load()
    }

    open fun load() {
    }
}
