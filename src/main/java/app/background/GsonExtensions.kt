/*
 * Helpers over Gson's tree that return null instead of throwing on a parse error or a type
 * mismatch, so callers check for null rather than catch.
 */
package app.background

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Null when the text is no JSON object (malformed, or another JSON type).
 */
fun parseJsonObject(json: String?): JsonObject? =
    json?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }?.let(::asJsonObjectOrNull)

/**
 * Checks isJsonObject first, because asJsonObject throws on any other type.
 */
fun asJsonObjectOrNull(element: JsonElement?): JsonObject? = element?.takeIf { it.isJsonObject }?.asJsonObject

fun asJsonArrayOrNull(element: JsonElement?): JsonArray? = element?.takeIf { it.isJsonArray }?.asJsonArray

/**
 * A JSON null counts as absent.
 */
fun getJsonElementOrNull(json: JsonObject, key: String): JsonElement? = json.get(key)?.takeUnless { it.isJsonNull }

/**
 * Each value is stored through toString, so 1 becomes "1", and null entries become JSON null.
 */
fun listToJsonArray(values: List<*>): JsonArray = JsonArray().apply { values.forEach { add(it?.toString()) } }
