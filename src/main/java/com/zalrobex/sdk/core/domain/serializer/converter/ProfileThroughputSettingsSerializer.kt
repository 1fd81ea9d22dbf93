/*
 * Converts the profile throughput settings to and from nested JSON objects. The outer serializer
 * handles one base section and five per-network sections. It decodes and encodes each section
 * through a shared Gson that hands BaseThroughput values to BaseThroughputSettingsSerializer and
 * NetworkSettings values to ThroughputSettingsSerializer. On read, every section and every leaf
 * field falls back independently to its Default, so partial JSON still yields a complete settings
 * object. On write, all keys are always emitted, and they are the same keys the read side looks
 * for.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BaseThroughput
import com.zalrobex.weplansdk.NetworkSettings
import com.zalrobex.weplansdk.ProfileThroughputSettingsSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ProfileThroughputSettingsSerializer : ItemSerializer<ProfileThroughputSettingsSource> {

    /**
     * Built lazily on first use and shared by every outer instance and by
     * ProfileThroughputSettings. Registering the nested serializers as hierarchy adapters makes
     * Gson route any implementation of the two interfaces through them. That matters on read,
     * because Gson cannot build an interface by reflection.
     */
    companion object {
        // Shared Gson that knows how to (de)serialize the nested settings types
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(BaseThroughput::class.java, BaseThroughputSettingsSerializer())
                .registerTypeHierarchyAdapter(NetworkSettings::class.java, ThroughputSettingsSerializer())
                .create()
        }
    }

    /**
     * Reads every section eagerly in the constructor. A missing key makes get return null, so the
     * elvis default applies; a key whose value is not an object makes asJsonObject throw instead.
     * Example: {"base":{"saveBytesHistogram":true}} gives base from BaseThroughputSettings and all
     * five profiles from ProfileThroughputSettingsSource.Default.
     */
    class ProfileThroughputSettings(json: JsonObject) : ProfileThroughputSettingsSource {
        /**
         * The base section falls back to BaseThroughput.Default, while each profile below falls
         * back to its own network's entry in ProfileThroughputSettingsSource.Default.
         */
        override val base: BaseThroughput = json.get("base")?.asJsonObject?.let {
            gson.fromJson(it, BaseThroughput::class.java)
        } ?: BaseThroughput.Default

        override val profile2G: NetworkSettings = json.get("profile2G")?.asJsonObject?.let {
            gson.fromJson(it, NetworkSettings::class.java)
        } ?: ProfileThroughputSettingsSource.Default.profile2G

        override val profile3G: NetworkSettings = json.get("profile3G")?.asJsonObject?.let {
            gson.fromJson(it, NetworkSettings::class.java)
        } ?: ProfileThroughputSettingsSource.Default.profile3G

        override val profile4G: NetworkSettings = json.get("profile4G")?.asJsonObject?.let {
            gson.fromJson(it, NetworkSettings::class.java)
        } ?: ProfileThroughputSettingsSource.Default.profile4G

        override val profile5G: NetworkSettings = json.get("profile5G")?.asJsonObject?.let {
            gson.fromJson(it, NetworkSettings::class.java)
        } ?: ProfileThroughputSettingsSource.Default.profile5G

        override val profileWifi: NetworkSettings = json.get("profileWifi")?.asJsonObject?.let {
            gson.fromJson(it, NetworkSettings::class.java)
        } ?: ProfileThroughputSettingsSource.Default.profileWifi
    }

    /**
     * Null input gives null, and any element other than a JSON object fails the cast. The context
     * is not used, because nested parsing goes through the companion Gson.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ProfileThroughputSettingsSource? {
        return json?.let {
            ProfileThroughputSettings(it as JsonObject)
        }
    }

    /**
     * Writes all six sections every time, each through the companion Gson so that nested values
     * pass through the nested serializers. A written object therefore reads back section by
     * section.
     */
    override fun serialize(
        src: ProfileThroughputSettingsSource?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("base", gson.toJsonTree(it.base, BaseThroughput::class.java))
                add("profile2G", gson.toJsonTree(it.profile2G, NetworkSettings::class.java))
                add("profile3G", gson.toJsonTree(it.profile3G, NetworkSettings::class.java))
                add("profile4G", gson.toJsonTree(it.profile4G, NetworkSettings::class.java))
                add("profile5G", gson.toJsonTree(it.profile5G, NetworkSettings::class.java))
                add("profileWifi", gson.toJsonTree(it.profileWifi, NetworkSettings::class.java))
            }
        }
    }

    /**
     * Handles the base section, which holds a single boolean flag.
     */
    class BaseThroughputSettingsSerializer : ItemSerializer<BaseThroughput> {

        companion object {}

        class BaseThroughputSettings(json: JsonObject) : BaseThroughput {
            /**
             * Only a missing key falls back, so {} gives
             * BaseThroughput.Default.saveBytesHistogram.
             */
            override val saveBytesHistogram: Boolean = json.get("saveBytesHistogram")?.asBoolean
                ?: BaseThroughput.Default.saveBytesHistogram

        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): BaseThroughput? {
            return json?.let {
                BaseThroughputSettings(it as JsonObject)
            }
        }

        override fun serialize(
            src: BaseThroughput?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("saveBytesHistogram", it.saveBytesHistogram)
                }
            }
        }
    }

    class ThroughputSettingsSerializer : ItemSerializer<NetworkSettings> {

        companion object {}

        /**
         * Each of the six numeric limits is read on its own. {"maxSnapshots":10} gives
         * maxSnapshots 10 and takes the other five from NetworkSettings.Default. Gson's asLong and
         * asInt also parse numeric strings, so "10" reads the same as 10.
         */
        class ThroughputSettings(json: JsonObject) : NetworkSettings {
            override val thresholdDownload: Long =
                json.get("thresholdDownload")?.asLong ?: NetworkSettings.Default.thresholdDownload
            override val thresholdUpload: Long =
                json.get("thresholdUpload")?.asLong ?: NetworkSettings.Default.thresholdUpload
            override val maxSnapshots: Int =
                json.get("maxSnapshots")?.asInt ?: NetworkSettings.Default.maxSnapshots
            override val emptySnapshotsSessionEndCount: Int =
                json.get("emptySnapshotsSessionEndCount")?.asInt ?: NetworkSettings.Default.emptySnapshotsSessionEndCount
            override val minSessionBytesDownload: Long =
                json.get("minSessionBytesDownload")?.asLong ?: NetworkSettings.Default.minSessionBytesDownload
            override val minSessionBytesUpload: Long =
                json.get("minSessionBytesUpload")?.asLong ?: NetworkSettings.Default.minSessionBytesUpload
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): NetworkSettings? {
            return json?.let {
                ThroughputSettings(it as JsonObject)
            }
        }

        /**
         * Always writes all six keys, which are exactly the set ThroughputSettings reads.
         */
        override fun serialize(
            src: NetworkSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("thresholdDownload", it.thresholdDownload)
                    addProperty("thresholdUpload", it.thresholdUpload)
                    addProperty("maxSnapshots", it.maxSnapshots)
                    addProperty("emptySnapshotsSessionEndCount", it.emptySnapshotsSessionEndCount)
                    addProperty("minSessionBytesDownload", it.minSessionBytesDownload)
                    addProperty("minSessionBytesUpload", it.minSessionBytesUpload)

                }
            }
        }
    }
}
