/*
 * Converts TriggerConfig to and from a JSON object with the two boolean keys scanWifi and
 * badAccuracy. deserialize wraps the object in TriggerSettings, which fills a missing key from
 * TriggerConfig.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.TriggerConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class TriggerSettingsSerializer : ItemSerializer<TriggerConfig> {

    companion object

    class TriggerSettings(json: JsonObject) : TriggerConfig {
        /**
         * Only an absent key falls back to the default. For example, {} gives both defaults, and
         * {"scanWifi": false} keeps false while badAccuracy comes from the default.
         */
        private val scanWifi = json["scanWifi"]?.asBoolean ?: TriggerConfig.Default.isScanWifiEnabled()
        private val badAccuracy = json["badAccuracy"]?.asBoolean ?: TriggerConfig.Default.isBadAccuracyEnabled()

        override fun isBadAccuracyEnabled(): Boolean = badAccuracy

        override fun isScanWifiEnabled(): Boolean = scanWifi
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): TriggerConfig? {
        return json?.let { TriggerSettings(it as JsonObject) }
    }

    override fun serialize(src: TriggerConfig?, type: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // These are the same keys TriggerSettings reads, so a written object reads back to
                // equal values.
                addProperty("scanWifi", it.isScanWifiEnabled())
                addProperty("badAccuracy", it.isBadAccuracyEnabled())
            }
        }
    }
}
