/*
 * Converts a speed test ping result to and from a JSON object with latency, jitter, count and
 * success members. Serialize copies the four values from any PingResult into a new object, with
 * latency and jitter nested as trees. Deserialize wraps the object in JsonPingResult, which reads
 * every value once in its constructor. Both directions use one lazily built Gson shared through
 * the companion object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingResult
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Jitter
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Latency
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SpeedTestPingResultSerializer: ItemSerializer<PingResult> {
    
    override fun serialize(src: PingResult?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                add("latency", gson.toJsonTree(src.latency, Latency::class.java))
                add("jitter", gson.toJsonTree(src.jitter, Jitter::class.java))
                addProperty("count", src.count)
                addProperty("success", src.success)
            }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): PingResult? {
        return json?.run {
            // This return exits deserialize directly with the wrapper. The element must be a JSON
            // object, or the cast throws.
            return JsonPingResult(json as JsonObject)
        }
    }
    
    class JsonPingResult(json: JsonObject): PingResult {

        override val latency: Latency = run {
            gson.fromJson(json["latency"], Latency::class.java)
        }
        
        override val jitter: Jitter = run {
            gson.fromJson(json["jitter"], Jitter::class.java)
        }

        /**
         * Unlike latency and jitter, count and success are read with no fallback, so a missing key
         * fails here.
         */
        override val count: Int = json["count"].asInt
        override val success: Int = json["success"].asInt

    }


    companion object {
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    Latency::class.java,
                    Jitter::class.java
                )
            )
        }
    }
}
