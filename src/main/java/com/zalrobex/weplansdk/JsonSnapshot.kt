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

/** The device's state (battery, storage, memory, ...) when a KPI was taken. */
class DeviceSnapshot(json: JsonObject) : JsonSnapshot(json) {
    companion object {
        val Unknown = DeviceSnapshot(JsonObject())
        fun deserialize(text: String): DeviceSnapshot? = parse(text)?.let { DeviceSnapshot(it) }
    }
}

/** The phone's service state (voice/data networks, roaming, NR) when a KPI was taken. */
class ServiceState2(json: JsonObject) : JsonSnapshot(json) {
    companion object {
        val Unknown = ServiceState2(JsonObject())
        fun deserialize(text: String): ServiceState2? = parse(text)?.let { ServiceState2(it) }
    }
}

/** The wifi network the device was connected to when a KPI was taken. */
class WifiData(json: JsonObject) : JsonSnapshot(json) {
    companion object {
        fun deserialize(text: String?): WifiData? = parse(text)?.let { WifiData(it) }
    }
}
