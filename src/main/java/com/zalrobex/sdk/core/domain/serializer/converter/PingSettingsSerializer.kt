/*
 * Converts PingSettings to and from a Gson JsonObject. Deserialization wraps the object in
 * JsonPingSettings, which reads each key once at construction and falls back to
 * PingSettings.Default for any key that is absent; serialization writes the same six keys back.
 * Only the interval is stored in a different form: JSON holds whole milliseconds, while the object
 * holds that number divided by 1000.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.math.roundToInt

class PingSettingsSerializer : ItemSerializer<PingSettings> {

    companion object {
        /**
         * Captures List<String> as a reflective Type so that Gson keeps the element type when it
         * converts the URL array in either direction.
         */
        private val urlListType: Type = object : TypeToken<List<String>>() {}.type
        /**
         * The Gson instance is built on first use and then shared by every serializer and
         * JsonPingSettings instance.
         */
        private val gsonLazy = lazy { GsonBuilder().create() }
        private val gson: Gson by gsonLazy
    }

    class JsonPingSettings(json: JsonObject) : PingSettings {
        /**
         * A missing urlList key makes getAsJsonArray return null, and Gson's fromJson returns null
         * for a null element, so the default list is used.
         */
        override val urlList: List<String> = gson
            .fromJson<List<String>>(json.getAsJsonArray("urlList"), urlListType)
            ?: PingSettings.Default.urlList
        override val count: Int = json["count"]?.asInt ?: PingSettings.Default.count
        /**
         * Divides the stored integer by 1000, so 1500 becomes 1.5; serialize multiplies by 1000
         * and rounds, turning 1.5 back into 1500.
         */
        override val intervalMillis: Double = json["intervalMillis"]?.asInt?.div(1000.0) ?: PingSettings.Default.intervalMillis
        override val banTimeMinutes: Int = json["banTimeMinutes"]?.asInt ?: PingSettings.Default.banTimeMinutes
        override val saveRecords: Boolean = json["saveRecords"]?.asBoolean ?: PingSettings.Default.saveRecords
        override val packetSize: Int = json["packetSize"]?.asInt ?: PingSettings.Default.packetSize
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PingSettings? {
        return if (json == null) {
            null
        } else JsonPingSettings(json as JsonObject)
    }

    override fun serialize(
        src: PingSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return if (src == null) {
            null
        } else {
            JsonObject().apply {

                add("urlList", gson.toJsonTree(src.urlList, urlListType))
                addProperty("count", src.count)
                addProperty("intervalMillis", (src.intervalMillis * 1000).roundToInt())
                addProperty("banTimeMinutes", src.banTimeMinutes)
                addProperty("saveRecords", src.saveRecords)
                addProperty("packetSize", src.packetSize)

            }
        }
    }
}
