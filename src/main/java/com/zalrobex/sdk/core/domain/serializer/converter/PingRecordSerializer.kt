/*
 * Converts a single ping reply record to a flat JSON object and back, using the same seven keys in
 * both directions. Unlike the jitter converter, it applies no rounding and no validity check, and
 * each value is written as it is.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SpeedTestPingStats
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingRecordSerializer : ItemSerializer<SpeedTestPingStats.Record> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SpeedTestPingStats.Record {
        return PingRecord(json as JsonObject)
    }

    override fun serialize(
        src: SpeedTestPingStats.Record,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            addProperty("packetSize", src.packetSize)
            addProperty("url", src.url)
            addProperty("ip", src.ip)
            addProperty("icmpSeq", src.icmpSeq)
            addProperty("ttl", src.ttl)
            addProperty("time", src.time)
            addProperty("truncated", src.truncated)
        }
    }

    class PingRecord(json: JsonObject) : SpeedTestPingStats.Record {

        /**
         * Every key except truncated must be present: get returns null for a missing key, and the
         * accessor call then throws during construction.
         */
        override val packetSize: Int = json["packetSize"].asInt
        override val url: String = json["url"].asString
        override val ip: String = json["ip"].asString
        override val icmpSeq: Int = json["icmpSeq"].asInt
        override val ttl: Int = json["ttl"].asInt
        override val time: Double = json["time"].asDouble
        /**
         * truncated is the only optional key and defaults to false when absent.
         */
        override val truncated: Boolean = json["truncated"]?.asBoolean ?: false

    }


}
