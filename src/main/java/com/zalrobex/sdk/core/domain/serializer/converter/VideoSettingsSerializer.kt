/*
 * Converts VideoSettings to and from a JsonObject holding five per-network lists of media URIs, a
 * list of battery statuses, a delay in minutes and two flags. A shared, lazily built Gson and two
 * type tokens turn the lists into JSON arrays and back. VideoSettingsJson reads every key when
 * constructed. An absent key falls back to the matching VideoSettings.default field, but an empty
 * array is kept as an empty list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatteryStatus
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.VideoSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class VideoSettingsSerializer : ItemSerializer<VideoSettings> {

    companion object {

        /**
         * Anonymous TypeToken subclasses keep the generic element type that Gson needs to write or
         * read a typed list; each token is created once, on first use.
         */
        private val intListType by lazy {
            object : TypeToken<List<Int>>() {}.type
        }

        private val stringListType by lazy {
            object : TypeToken<List<String>>() {}.type
        }

        private val gson by lazy {
            GsonFactory.create()
        }
    }

    class VideoSettingsJson(json: JsonObject) : VideoSettings {
        /**
         * getAsJsonArray returns null for a missing key, which selects the default; a key holding
         * a value that is not an array makes its cast throw.
         */
        override val mediaUriList2G: List<String> =
            json.getAsJsonArray("mediaUriList2G")
                ?.let {
                    gson.fromJson(it, stringListType)
                } ?: VideoSettings.default.mediaUriList2G
        override val mediaUriList3G: List<String> =
            json.getAsJsonArray("mediaUriList3G")?.let {
                gson.fromJson(it, stringListType)
            } ?: VideoSettings.default.mediaUriList3G
        override val mediaUriList4G: List<String> =
            json.getAsJsonArray("mediaUriList4G")?.let {
                gson.fromJson(it, stringListType)
            } ?: VideoSettings.default.mediaUriList4G
        override val mediaUriList5G: List<String> =
            json.getAsJsonArray("mediaUriList5G")?.let {
                gson.fromJson(it, stringListType)
            } ?: VideoSettings.default.mediaUriList5G
        override val mediaUriListWifi: List<String> =
            json.getAsJsonArray("mediaUriListWifi")?.let {
                gson.fromJson(it, stringListType)
            } ?: VideoSettings.default.mediaUriListWifi

        override val batteryStatusList: List<BatteryStatus> =
            json.getAsJsonArray("batteryStatusList")?.let {
                // Battery statuses are stored as their Int values, so an array [1, 3] is read as
                // numbers and then becomes listOf(BatteryStatus.fromValue(1),
                // BatteryStatus.fromValue(3)).
                gson.fromJson<Iterable<Number>>(it, intListType).map { item ->
                    BatteryStatus.fromValue(item.toInt())
                }
            } ?: VideoSettings.default.batteryStatusList

        override val delayTimeMinutes: Int =
            json["delayTimeMinutes"]?.asInt ?: VideoSettings.default.delayTimeMinutes


        /**
         * The JSON key is finishOnBufferLoad, without the is prefix, matching what serialize
         * writes; autoTest follows the same pattern.
         */
        override val isFinishOnBufferLoad: Boolean =
            json["finishOnBufferLoad"]?.asBoolean ?: VideoSettings.default.isFinishOnBufferLoad

        override val isAutoTest: Boolean =
            json["autoTest"]?.asBoolean ?: VideoSettings.default.isAutoTest

    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): VideoSettings? {
        // Null input gives null; an element that is not a JsonObject makes the cast throw
        // ClassCastException.
        return json?.let { VideoSettingsJson(it as JsonObject) }
    }

    override fun serialize(
        src: VideoSettings?,
        typeOfT: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("mediaUriList2G", gson.toJsonTree(it.mediaUriList2G,
                    stringListType))
                add("mediaUriList3G", gson.toJsonTree(it.mediaUriList3G, stringListType))
                add("mediaUriList4G", gson.toJsonTree(it.mediaUriList4G, stringListType))
                add("mediaUriList5G", gson.toJsonTree(it.mediaUriList5G, stringListType))
                add("mediaUriListWifi", gson.toJsonTree(it.mediaUriListWifi, stringListType))
                // Each status is reduced to its value so that the array holds plain Ints, which
                // VideoSettingsJson maps back through BatteryStatus.fromValue.
                val batteryStatusList = it.batteryStatusList.map { batteryStatus -> batteryStatus.value }
                add("batteryStatusList", gson.toJsonTree(batteryStatusList, intListType))
                addProperty("delayTimeMinutes", it.delayTimeMinutes)
                addProperty("finishOnBufferLoad", it.isFinishOnBufferLoad)
                addProperty("autoTest", it.isAutoTest)
            }
        }
    }
}
