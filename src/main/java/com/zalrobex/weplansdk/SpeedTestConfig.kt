package com.zalrobex.weplansdk

import com.google.gson.JsonObject

/** The settings a speed test ran with, kept as the JSON object they are stored as. */
class SpeedTestConfig(json: JsonObject) : JsonSnapshot(json) {
    companion object {
        /** No settings given. */
        val Default = SpeedTestConfig(JsonObject())

        fun fromJson(text: String): SpeedTestConfig? = parse(text)?.let { SpeedTestConfig(it) }
    }
}
