/*
 * Converts ThroughputSessionStats, a set of summary statistics, to and from a JSON object with the
 * short keys sum, avg, min, max, sdev, median and count. No field has a fallback, unlike the other
 * converters next to it. deserialize builds a ThroughputSessionStatsJson that reads all seven keys
 * at once, and serialize writes the same seven keys from the getters.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ThroughputSessionStats
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ThroughputSessionStatsSerializer : ItemSerializer<ThroughputSessionStats> {

    companion object

    class ThroughputSessionStatsJson(json: JsonObject): ThroughputSessionStats {
        /**
         * Every key is required. JsonObject.get returns null for a missing key, and calling asLong
         * on that null throws NullPointerException while the object is being built. sum, min and
         * max are read as long; avg, sdev and median as double; count as int.
         */
        private val sum = json["sum"].asLong
        private val average = json["avg"].asDouble
        private val minimum = json["min"].asLong
        private val maximum = json["max"].asLong
        private val standardDeviation = json["sdev"].asDouble
        private val median = json["median"].asDouble
        private val count = json["count"].asInt

        override fun getMinimum(): Long = minimum

        override fun getAverage(): Double = average

        override fun getSum(): Long = sum

        override fun getStandardDeviation(): Double = standardDeviation

        override fun getMedian(): Double = median

        override fun getCount(): Int = count

        override fun getMaximum(): Long = maximum
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): ThroughputSessionStats? {
        return json?.let { ThroughputSessionStatsJson(it as JsonObject) }
    }

    override fun serialize(src: ThroughputSessionStats?, type: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // The short key names on this side must match the ones the constructor reads. A
                // key that is missing or renamed makes the later deserialize fail instead of
                // falling back to a default.
                addProperty("sum", src.getSum())
                addProperty("avg", src.getAverage())
                addProperty("min", src.getMinimum())
                addProperty("max", src.getMaximum())
                addProperty("sdev", src.getStandardDeviation())
                addProperty("median", src.getMedian())
                addProperty("count", src.getCount())
            }
        }
    }
}
