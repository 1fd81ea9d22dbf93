/*
 * Converts one analytics event to its remote JSON form: the name, the params flattened into a
 * single object keyed by param key, and the timestamp in microseconds. AnalyticsRequestSerializer
 * applies it to each event in a request.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.ParamType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class RemoteAnalyticsEventSerializer : JsonSerializer<AnalyticsEvent> {
    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A missing event is serialized as an empty object
        @Suppress("RedundantUnitExpression")
        val preprocessedEvent = JsonObject().apply {
            if (src != null) {
                addProperty("name", src.name)
                // Params become plain key-to-value pairs, so two params with the same key keep
                // only the last value.
                val params = JsonObject().apply {
                    // Params whose type is neither string nor long are left out of the object.
                    src.params.forEach { param ->
                        when (param.type) {
                            ParamType.StringValue -> {
                                // The casts rely on the value matching its type tag; a mismatch
                                // throws ClassCastException.
                                addProperty(param.key, param.value as String)
                            }

                            ParamType.LongValue -> {
                                addProperty(param.key, param.value as Long)
                            }

                            else -> {
                                //no-operation
                            }
                        }
                    }
                }
                add("params", params)

                // Milliseconds are scaled to microseconds, e.g. 1,700 ms gives 1,700,000.
                addProperty("timestamp_micros", src.date.millis * 1_000)
            }
        }

        return preprocessedEvent
    }

    companion object
}
