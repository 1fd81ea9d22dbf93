/*
 * Converts stream statistics to and from JSON by extending the JSON of throughput session stats.
 * Serialize lets ThroughputSessionStatsSerializer write the shared fields, then adds timestamps,
 * the sampling interval and any raw snapshots. Deserialize first rebuilds the throughput stats
 * from the same object. It then wraps them in JsonStreamStats, which delegates the throughput
 * members and reads the stream-only fields itself.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.StreamStats
import com.zalrobex.weplansdk.ThroughputSessionStats
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SpeedTestStreamStatsSerializer : ItemSerializer<StreamStats> {

    override fun serialize(src: StreamStats?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            // Stream stats extend the json of the throughput session stats
            (throughputSerializer.serialize(src, type, context) as JsonObject).apply {
                addProperty("startTimestamp", src.startDate.millis)
                addProperty("endTimestamp", src.endDate.millis)
                addProperty("samplingMillis", src.samplingMillis)

                // An empty snapshot list is left out, and the reader turns the missing array back
                // into an empty list.
                if (src.rawSnapshotList.isNotEmpty()) {
                    add("rawSnapshotList", gson.toJsonTree(src.rawSnapshotList, longListType))
                }
            }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): StreamStats? {
        return json?.run {
            // If the throughput part comes back null, the whole result is null.
            throughputSerializer.deserialize(json, type, context)?.let {
                JsonStreamStats(json as JsonObject, it)
            }
        }
    }

    class JsonStreamStats(
        json: JsonObject,
        private val throughputSessionStats: ThroughputSessionStats
    ) : StreamStats, ThroughputSessionStats by throughputSessionStats {

        /**
         * Missing timestamps fall back to WeplanDate(0L), and a missing sampling interval falls
         * back to StreamStats.Defaults.samplingMillis.
         */
        override val startDate: WeplanDate = json["startTimestamp"]
            ?.asLong
            ?.let { WeplanDate(it) } ?: WeplanDate(0L)

        override val endDate: WeplanDate = json["endTimestamp"]
            ?.asLong
            ?.let { WeplanDate(it) } ?: WeplanDate(0L)

        override val samplingMillis: Long = json["samplingMillis"]?.asLong ?: StreamStats.Defaults.samplingMillis

        override val rawSnapshotList: List<Long> = run {
            json.getAsJsonArray("rawSnapshotList")?.let {
                gson.fromJson<List<Long>>(it, longListType)
            } ?: emptyList()
        }

        /**
         * Returns only the wrapped throughput stats' string, so the timestamps, sampling interval
         * and snapshots added here are not in it.
         */
        override fun toJsonString(): String = throughputSessionStats.toJsonString()
    }

    companion object {
        private val throughputSerializer: ItemSerializer<ThroughputSessionStats> = ThroughputSessionStatsSerializer()
        private val longListType: Type by lazy {
            object : TypeToken<List<Long>>() {}.type
        }
        /**
         * This plain Gson is used only for the List<Long> snapshot array.
         */
        private val gson: Gson = GsonBuilder().create()
    }

}
