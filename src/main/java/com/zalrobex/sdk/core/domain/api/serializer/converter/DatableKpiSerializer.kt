/*
 * Serializes any Datable into a JsonObject holding its date in milliseconds, the timezone of that
 * date, and a "uuid" from TemporalIdInfo for the same date. The timestamp and timezone keys can be
 * set through the constructor, while "uuid" is fixed. A null input gives null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.TemporalIdInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class DatableKpiSerializer(
    private val timestampKey: String = "timestamp",
    private val timezoneKey: String = "timezone"
) : JsonSerializer<Datable> {

    override fun serialize(
        src: Datable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = toJsonObject(src, typeOfSrc, context)

    fun toJsonObject(
        datable: Datable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (datable == null) return null

        return JsonObject().apply {
            addProperty(timestampKey, datable.date.millis)
            // Timezone and uuid both come from the date converted with toLocalDate(), so they
            // describe the same moment as the timestamp.
            addProperty(timezoneKey, datable.date.toLocalDate().timezone)
            addProperty("uuid", TemporalIdInfo.get(datable.date.toLocalDate()))
        }
    }

    companion object DatableKpiCompanion {

    }
}
