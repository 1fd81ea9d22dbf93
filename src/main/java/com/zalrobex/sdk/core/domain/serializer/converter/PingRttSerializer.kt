/*
 * Converts ping round-trip latency (min, max, avg and mDev) to a flat JSON object and back. Values
 * pass through unchanged, with no rounding and none of the -1.0 marker handling used for jitter.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Latency
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingRttSerializer : ItemSerializer<Latency> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Latency {
        return PingRtt(json as JsonObject)
    }

    override fun serialize(
        src: Latency,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            addProperty("min", src.min)
            addProperty("max", src.max)
            addProperty("avg", src.avg)
            addProperty("mDev", src.mDev)
        }
    }

    class PingRtt(jsonObject: JsonObject) : Latency {

        /**
         * All four keys are required. A missing one makes the accessor call on the null result
         * throw while the object is being built.
         */
        override val min: Double = jsonObject["min"].asDouble
        override val max: Double = jsonObject["max"].asDouble
        override val avg: Double = jsonObject["avg"].asDouble
        override val mDev: Double = jsonObject["mDev"].asDouble

    }


}
