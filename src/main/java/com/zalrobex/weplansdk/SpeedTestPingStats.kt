/*
 * Ping results of a speed test, with nested types for latency, jitter, packet counts and each
 * reply record. fromJson keeps the parsed JSON object as it is, instead of mapping it onto those
 * types.
 */
package com.zalrobex.weplansdk

/** Parts of a speed test's ping: round trip, jitter, packet counts and each reply record. */
interface SpeedTestPingStats {

    fun toJsonString(): String

    companion object {
        /** The stats kept as the JSON object they were stored as. */
        fun fromJson(text: String): SpeedTestPingStats? =
            (runCatching { com.google.gson.JsonParser.parseString(text) }.getOrNull() as? com.google.gson.JsonObject)?.let { json ->
            object : SpeedTestPingStats {
                // Returns the kept object's text as Gson writes it, so whitespace from the stored
                // text is not kept.
                override fun toJsonString(): String = json.toString()
            }
        }
    }

    interface Ping {
        interface Latency {
            val min: Double
            val max: Double
            val avg: Double
            val mDev: Double
        }

        interface Jitter {
            val min: Double
            val max: Double
            val avg: Double
        }

        interface Packet {
            val transmitted: Int
            val received: Int
            val loss: Double
            val time: Int
        }
    }

    interface Record {
        val packetSize: Int
        val url: String
        val ip: String
        val icmpSeq: Int
        val ttl: Int
        val time: Double
        val truncated: Boolean
    }
}
