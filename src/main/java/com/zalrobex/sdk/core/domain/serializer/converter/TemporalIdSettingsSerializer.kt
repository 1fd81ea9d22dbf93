/*
 * Converts TemporalIdConfig to and from a JSON object with the keys realAccountInfoEnabled,
 * canUseTemporalId and validDays. deserialize hands the object to TemporalIdSettings. That class
 * resolves each key once at construction, filling gaps from TemporalIdConfig.Default, and its
 * getters return the stored values. serialize writes the same three keys from the getters, so a
 * round trip keeps all the values.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.TemporalIdConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class TemporalIdSettingsSerializer : ItemSerializer<TemporalIdConfig> {

    companion object

    class TemporalIdSettings(json: JsonObject) : TemporalIdConfig {
        /**
         * Defaults are applied one key at a time. For example, {"validDays": 7} gives validDays 7
         * and takes both booleans from TemporalIdConfig.Default. A present key with a value of the
         * wrong kind is not replaced by a default.
         */
        private val realAccountInfoEnabled = json["realAccountInfoEnabled"]?.asBoolean ?: TemporalIdConfig.Default.isRealAccountInfoEnabled()
        private val canUseTemporalId = json["canUseTemporalId"]?.asBoolean ?: TemporalIdConfig.Default.canUseTemporalId()
        private val validDays = json["validDays"]?.asInt ?: TemporalIdConfig.Default.getValidDays()

        override fun getValidDays(): Int = validDays

        override fun isRealAccountInfoEnabled(): Boolean = realAccountInfoEnabled

        override fun canUseTemporalId(): Boolean = canUseTemporalId
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): TemporalIdConfig? {
        // The element is cast to JsonObject. A non-object element throws here instead of producing
        // a default configuration.
        return json?.let { TemporalIdSettings(it as JsonObject) }
    }

    override fun serialize(src: TemporalIdConfig?, type: Type, context: JsonSerializationContext): JsonElement? {
        // The key names must match the ones TemporalIdSettings reads. Renaming one side only makes
        // that field fall back to its default on the next read.
        return src?.let {
            JsonObject().apply {
                addProperty("realAccountInfoEnabled", it.isRealAccountInfoEnabled())
                addProperty("canUseTemporalId", it.canUseTemporalId())
                addProperty("validDays", it.getValidDays())
            }
        }
    }
}
