/*
 * Converts alarm and sync timing settings to and from a flat Gson JsonObject. serialize writes
 * five fields under the KeyNames strings. deserialize wraps the object in JsonAlarmSettings, which
 * reads the same keys back and uses the AlarmSettings.Default value for any key that is missing. A
 * null input gives null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AlarmSettings
import com.zalrobex.weplansdk.IntervalType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class AlarmSettingsSerializer: ItemSerializer<AlarmSettings?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AlarmSettings? {
        // The element must be a JSON object; any other kind makes the cast throw
        // ClassCastException.
        return json?.run { JsonAlarmSettings(this as JsonObject) }
    }

    override fun serialize(
        src: AlarmSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(KeyNames.intervalMinutes, intervalMinutes)
                // The interval type is stored as its integer value, which JsonAlarmSettings turns
                // back into an IntervalType with IntervalType.fromInt.
                addProperty(KeyNames.intervalType, intervalType.value)
                addProperty(KeyNames.syncFirstDelayMillis, syncFirstDelayMillis)
                addProperty(KeyNames.syncDefaultDelayMillis, syncDefaultDelayMillis)
                addProperty(KeyNames.syncDeadlineMillis, syncDeadlineMillis)
            }
        }
    }

    /**
     * Every property is read once in the constructor and the JsonObject itself is not kept, so
     * later changes to that object do not show through.
     */
    private class JsonAlarmSettings(json: JsonObject) : AlarmSettings {
        override val intervalMinutes: Int = json.get(KeyNames.intervalMinutes)?.asInt ?: AlarmSettings.Default.intervalMinutes
        /**
         * An absent intervalType key yields IntervalType.Default, not the interval type held by
         * AlarmSettings.Default.
         */
        override val intervalType: IntervalType = json.get(KeyNames.intervalType)?.asInt?.let { IntervalType.fromInt(it) } ?: IntervalType.Default
        override val syncFirstDelayMillis: Long = json.get(KeyNames.syncFirstDelayMillis)?.asLong ?: AlarmSettings.Default.syncFirstDelayMillis
        override val syncDefaultDelayMillis: Long = json.get(KeyNames.syncDefaultDelayMillis)?.asLong ?: AlarmSettings.Default.syncDefaultDelayMillis
        override val syncDeadlineMillis: Long = json.get(KeyNames.syncDeadlineMillis)?.asLong ?: AlarmSettings.Default.syncDeadlineMillis
    }

    private companion object KeyNames {
        const val intervalMinutes = "intervalMinutes"
        const val intervalType = "intervalType"
        const val syncFirstDelayMillis = "syncFirstDelayMillis"
        const val syncDefaultDelayMillis = "syncDefaultDelayMillis"
        const val syncDeadlineMillis = "syncDeadlineMillis"
    }
}
