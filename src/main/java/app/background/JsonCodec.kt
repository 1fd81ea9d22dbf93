/*
 * One Gson instance serves both directions. encode turns a StoredValue into a JSON tree, and each
 * decoder reads one concrete type from text, turning any parse failure into null.
 */
package app.background

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Writes the SDK's stored values as JSON, one object field per property.
 */
object JsonCodec {
    internal val gson = Gson()

    /**
     * Serializes the runtime class of value, so the fields of subclasses are included.
     */
    fun encode(value: StoredValue): JsonElement = gson.toJsonTree(value)
}

/**
 * Reads back what [JsonCodec] wrote; text that does not parse gives null.
 */
object SyncSettingsCodec {
    fun decode(json: String): SyncSettings? = runCatching { JsonCodec.gson.fromJson(json, SyncSettings::class.java) }.getOrNull()
}

object GeoResultCodec {
    fun decode(json: String): GeoResult? = runCatching { JsonCodec.gson.fromJson(json, GeoResult::class.java) }.getOrNull()
}

object SettingCodec {
    fun decode(json: String): SettingRecord? = runCatching { JsonCodec.gson.fromJson(json, SettingRecord::class.java) }.getOrNull()
}
