package com.zalrobex.weplansdk

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A snapshot kept as the JSON object it is stored as: it is empty when the object has no keys,
 * and it is written back unchanged.
 */
abstract class JsonSnapshot(private val json: JsonObject) {
    fun isEmpty(): Boolean = json.size() == 0
    fun toJsonString(): String = json.toString()

    companion object {
        /** The JSON object in the text, or null when the text is not one. */
        fun parse(text: String?): JsonObject? =
            text?.let { runCatching { JsonParser.parseString(it) }.getOrNull() as? JsonObject }
    }
}
