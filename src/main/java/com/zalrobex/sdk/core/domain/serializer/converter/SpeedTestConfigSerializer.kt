/*
 * Converts a speed-test configuration to and from a Gson JSON tree, and a missing key takes a
 * fallback value instead of failing. The outer serializer writes the top-level object itself and
 * hands each nested part to its own Gson instance in the companion, each with one nested
 * serializer registered as a type hierarchy adapter. Deserializing builds read-only objects whose
 * properties are computed once, in their constructors, from the JSON object. Download and upload
 * stream profiles share one serializer class and differ only in the default profile given to it;
 * each parsed profile is then wrapped to become a download or upload profile. Each stream profile
 * is stored as one flat object that holds both its connection keys and its stream keys.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DownloadProfile
import com.zalrobex.weplansdk.ConnectionSettings
import com.zalrobex.weplansdk.ProfileInfo
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.StreamSettings
import com.zalrobex.weplansdk.UploadProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * serialize and deserialize must agree on key names, and three of them differ from the property
 * names: pingSettings is written as "ping", and the header lists as "downloadHeaderList" and
 * "uploadHeaderList".
 */
class SpeedTestConfigSerializer: ItemSerializer<SpeedTestConfig> {

    companion object {
        /**
         * Registering on the StreamSettings hierarchy makes Gson use this adapter for subtypes
         * too, such as DownloadProfileSettings; missing stream and connection keys are filled from
         * DownloadProfile.Default.
         */
        private val downloadGson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                StreamSettings::class.java,
                SpeedtestStreamSettingsSerializer(DownloadProfile.Default)
            )
            .create()

        /**
         * Same as downloadGson, except that missing keys are filled from UploadProfile.Default.
         */
        private val uploadGson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                StreamSettings::class.java,
                SpeedtestStreamSettingsSerializer(UploadProfile.Default)
            )
            .create()

        private val pingGson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                PingSettings::class.java,
                PingSettingsSerializer(SpeedTestConfig.Default.pingSettings)
            )
            .create()

        private val profileInfoGson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                ProfileInfo::class.java,
                SpeedTestProfileInfoSerializer()
            )
            .create()

        /**
         * Describes List<StreamSettings> and serves both download and upload lists, because going
         * through the supertype sends every element to the registered StreamSettings adapter.
         */
        private val downloadProfilesType = object: TypeToken<List<StreamSettings>>() {}.type

        /**
         * Has no adapters registered; it handles the header string lists.
         */
        private val plainGson = GsonBuilder().create()
        private val headerListType = object: TypeToken<List<String>>() {}.type
    }


    /**
     * A non-null json must be a JsonObject, or the cast throws ClassCastException; a null json
     * gives null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SpeedTestConfig? {

        return if (json == null) {
            null
        } else {
            SpeedTestConfigDeserialized(json as JsonObject)
        }
    }

    override fun serialize(
        src: SpeedTestConfig?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        JsonObject().apply {
            add("profileInfo", profileInfoGson.toJsonTree(it.profileInfo, ProfileInfo::class.java))
            // Elements are DownloadProfile values, but they are written through the StreamSettings
            // type token, so downloadGson turns each one into a flat object; a two-profile list
            // becomes a JSON array of two such objects.
            add("downloadProfiles", downloadGson.toJsonTree(it.downloadProfiles, downloadProfilesType))
            // Reuses the same list type token but goes through uploadGson, so each element uses
            // the upload serializer instance.
            add("uploadProfiles", uploadGson.toJsonTree(it.uploadProfiles, downloadProfilesType))
            add("ping", pingGson.toJsonTree(it.pingSettings, PingSettings::class.java))
            addProperty("doDownload", it.doDownload)
            addProperty("doUpload", it.doUpload)
            addProperty("doPing", it.doPing)
            addProperty("waitTimeMillis", it.waitTimeMillis)
            // Written as plain JSON string arrays, which deserialize reads back with plainGson.
            add("downloadHeaderList", plainGson.toJsonTree(it.downloadHeaders, headerListType))
            add("uploadHeaderList", plainGson.toJsonTree(it.uploadHeaders, headerListType))
            addProperty("includeRawSnapshotBytes", it.includeRawSnapshotBytes)
            addProperty("useRampUpSnapshots", it.useRampUpSnapshots)
        }
    }


    class PingSettingsSerializer(
        private val defaultSettings: PingSettings
    ): ItemSerializer<PingSettings> {

        companion object {
        }

        /**
         * Keys missing from the object are filled from PingSettings.Default.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PingSettings? {
            return json?.let {
                PingSettingsDeserialized(it as JsonObject)
            }
        }

        override fun serialize(
            src: PingSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? = src?.let {
            JsonObject().apply {
                addProperty("url", it.url)
                addProperty("packetSize", it.packetSize)
                addProperty("count", it.count)
                addProperty("intervalSeconds", it.intervalSeconds)
            }
        }

        /**
         * Only an absent key takes the fallback: JsonObject.get returns JsonNull for an explicit
         * JSON null, which is not Kotlin null, so that value goes to the getAs call instead.
         */
        class PingSettingsDeserialized(json: JsonObject): PingSettings {
            override val url: String = json.get("url")?.getAsString()
                ?: PingSettings.Default.url
            override val packetSize: Int = json.get("packetSize")?.getAsInt()
                ?: PingSettings.Default.packetSize
            override val count: Int = json.get("count")?.getAsInt()
                ?: PingSettings.Default.count
            /**
             * Read as a Double, so a fractional interval such as 0.5 is kept.
             */
            override val intervalSeconds: Double = json.get("intervalSeconds")?.getAsDouble()
                ?: PingSettings.Default.intervalSeconds
        }
    }

    class SpeedTestProfileInfoSerializer: ItemSerializer<ProfileInfo> {

        companion object {
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProfileInfo? {
            return json?.let {
                ProfileInfoDeserialized(json as JsonObject)
            }
        }

        override fun serialize(
            src: ProfileInfo?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    // Writes the same six keys that ProfileInfoDeserialized reads, so a written
                    // object reads back with no fallbacks used.
                    addProperty("default", it.default)
                    addProperty("wifi", it.wifi)
                    addProperty("coverage2G", it.coverage2G)
                    addProperty("coverage3G", it.coverage3G)
                    addProperty("coverage4G", it.coverage4G)
                    addProperty("coverage5G", it.coverage5G)
                }
            }
        }

        /**
         * Each property falls back on its own, so {"wifi":"x"} gives wifi "x" and
         * ProfileInfo.Default values for the other five.
         */
        class ProfileInfoDeserialized(json: JsonObject): ProfileInfo {
            override val default: String = json.get("default")?.getAsString()
                ?: ProfileInfo.Default.default
            override val wifi: String = json.get("wifi")?.getAsString()
                ?: ProfileInfo.Default.wifi
            override val coverage2G: String = json.get("coverage2G")?.getAsString()
                ?: ProfileInfo.Default.coverage2G
            override val coverage3G: String = json.get("coverage3G")?.getAsString()
                ?: ProfileInfo.Default.coverage3G
            override val coverage4G: String = json.get("coverage4G")?.getAsString()
                ?: ProfileInfo.Default.coverage4G
            override val coverage5G: String = json.get("coverage5G")?.getAsString()
                ?: ProfileInfo.Default.coverage5G
        }
    }

    /**
     * Every property is computed once, when the object is built, so later changes to the
     * JsonObject do not show through.
     */
    class SpeedTestConfigDeserialized(json: JsonObject): SpeedTestConfig {
        /**
         * When the profileInfo key is present it must hold an object, since getAsJsonObject throws
         * on any other kind of element.
         */
        override val profileInfo: ProfileInfo = json.get("profileInfo")
            ?.getAsJsonObject()
            ?.let {
                profileInfoGson.fromJson(it, ProfileInfo::class.java)
            }
            ?: ProfileInfo.Default

        /**
         * A missing "downloadProfiles" key reaches fromJson as null, so the result is an empty
         * list rather than a default list; each element that is parsed is filled from
         * DownloadProfile.Default.
         */
        override val downloadProfiles: List<DownloadProfile> = downloadGson.fromJson<List<StreamSettings>>(
            json.getAsJsonArray("downloadProfiles"),
            downloadProfilesType,
        )?.map {
            // The wrapper gives the parsed StreamSettings the DownloadProfile type that the
            // property needs.
            DownloadProfileSettings(it)
        } ?: emptyList()
        /**
         * Same path as downloadProfiles, but through uploadGson, so missing stream keys come from
         * UploadProfile.Default.
         */
        override val uploadProfiles: List<UploadProfile> = uploadGson.fromJson<List<StreamSettings>>(
            json.getAsJsonArray("uploadProfiles"),
            downloadProfilesType,
        )?.map {
            UploadProfileSettings(it)
        } ?: emptyList()
        /**
         * Goes through pingGson, whose adapter builds a PingSettingsDeserialized; a missing "ping"
         * key gives PingSettings.Default.
         */
        override val pingSettings: PingSettings = json.get("ping")
            ?.getAsJsonObject()
            ?.let {
                pingGson.fromJson(it, PingSettings::class.java)
            }
            ?: PingSettings.Default
        override val doDownload: Boolean = json.get("doDownload")?.getAsBoolean()
            ?: SpeedTestConfig.Default.doDownload
        override val doUpload: Boolean = json.get("doUpload")?.getAsBoolean()
            ?: SpeedTestConfig.Default.doUpload
        override val doPing: Boolean = json.get("doPing")?.getAsBoolean()
            ?: SpeedTestConfig.Default.doPing
        /**
         * Read as a Long, so millisecond values above the Int range are kept.
         */
        override val waitTimeMillis: Long = json.get("waitTimeMillis")?.getAsLong()
            ?: SpeedTestConfig.Default.waitTimeMillis
        /**
         * A missing header list reaches fromJson as null, so the Gson result is null and the list
         * falls back to SpeedTestConfig.Default.
         */
        override val downloadHeaders: List<String> =
            plainGson.fromJson<List<String>>(json.getAsJsonArray("downloadHeaderList"), headerListType)
                ?: SpeedTestConfig.Default.downloadHeaders
        override val uploadHeaders: List<String> =
            plainGson.fromJson<List<String>>(json.getAsJsonArray("uploadHeaderList"), headerListType)
                ?: SpeedTestConfig.Default.uploadHeaders
        override val includeRawSnapshotBytes: Boolean = json.get("includeRawSnapshotBytes")?.getAsBoolean()
            ?: SpeedTestConfig.Default.includeRawSnapshotBytes
        override val useRampUpSnapshots: Boolean = json.get("useRampUpSnapshots")?.getAsBoolean()
            ?: SpeedTestConfig.Default.useRampUpSnapshots
    }

    /**
     * Sends both interfaces to the same settings instance, so every member of the profile answers
     * from the parsed values.
     */
    class DownloadProfileSettings(private val settings: StreamSettings):
        DownloadProfile by settings,
        StreamSettings by settings

    /**
     * Mirrors DownloadProfileSettings for the upload side.
     */
    class UploadProfileSettings(private val settings: StreamSettings):
        UploadProfile by settings,
        StreamSettings by settings

    /**
     * One instance is used per direction, and defaultSettings supplies the fallbacks for both the
     * stream keys and, through connectionSettingsSerializer, the connection keys.
     */
    class SpeedtestStreamSettingsSerializer(
        private val defaultSettings: StreamSettings
    ): ItemSerializer<StreamSettings> {

        companion object {
        }

        /**
         * Built from the default profile's connection settings, so missing connection keys fall
         * back in step with the stream defaults.
         */
        private val connectionSettingsSerializer = SpeedtestConnectionSettingsSerialized(
            defaultSettings.connectionSettings
        )

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StreamSettings? {
            // Connection keys are read from the same element as the stream keys, because serialize
            // writes them flat; {"connectTimeout":5000,"chunkSize":1024} gives connectTimeout 5000
            // and chunkSize 1024, with every other value taken from the defaults.
            return json?.let { element ->
                val connectionSettings = connectionSettingsSerializer.deserialize(
                    element,
                    typeOfT,
                    context
                ) ?: defaultSettings.connectionSettings

                // The element must be a JsonObject for this cast to succeed.
                StreamSettingsDeserialized(element as JsonObject, defaultSettings, connectionSettings)
            }
        }

        /**
         * Stream keys must not reuse any connection key name, because addProperty on the shared
         * object replaces an earlier value that has the same key.
         */
        override fun serialize(
            src: StreamSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? = src?.let {
            // Stream fields are written into the same object as the connection settings
            val connectionJson = connectionSettingsSerializer.serialize(
                it.connectionSettings,
                typeOfSrc,
                context
            ) as JsonObject?

            connectionJson?.apply {
                addProperty("profileName", it.profileName)
                addProperty("chunkSize", it.chunkSize)
                addProperty("maxChunks", it.maxChunks)
                addProperty("parallelStreams", it.parallelStreams)
                addProperty("streamDelay", it.streamDelay)
                addProperty("removeEvery", it.removeEvery)
                addProperty("maxTimeSeconds", it.maxTimeSeconds)
                addProperty("samplingMillis", it.samplingMillis)
                addProperty("timeAuto", it.timeAuto)
                addProperty("snapshotsWindowCount", it.snapshotsWindowCount)
                addProperty("percentageThreshold", it.percentageThreshold)
                addProperty("maxTimeReductionPerSnapshot", it.maxTimeReductionPerSnapshot)
                addProperty("maxFollowingSnapshotsForceEnd", it.maxFollowingSnapshotsForceEnd)
            }
        }

        /**
         * Takes connection settings that are already resolved, plus the direction's default
         * profile for any stream key that is missing.
         */
        class StreamSettingsDeserialized(
            json: JsonObject,
            defaultSettings: StreamSettings,
            connectionSettings: ConnectionSettings,
        ): StreamSettings {
            /**
             * Stored exactly as passed in; the caller has already applied the connection fallback.
             */
            override val connectionSettings: ConnectionSettings = connectionSettings
            override val profileName: String = json.get("profileName")?.getAsString()
                ?: defaultSettings.profileName
            override val chunkSize: Int = json.get("chunkSize")?.getAsInt()
                ?: defaultSettings.chunkSize
            override val maxChunks: Int = json.get("maxChunks")?.getAsInt()
                ?: defaultSettings.maxChunks
            override val parallelStreams: Int = json.get("parallelStreams")?.getAsInt()
                ?: defaultSettings.parallelStreams
            override val streamDelay: Long = json.get("streamDelay")?.getAsLong()
                ?: defaultSettings.streamDelay
            override val removeEvery: Int = json.get("removeEvery")?.getAsInt()
                ?: defaultSettings.removeEvery
            override val maxTimeSeconds: Int = json.get("maxTimeSeconds")?.getAsInt()
                ?: defaultSettings.maxTimeSeconds
            override val samplingMillis: Long = json.get("samplingMillis")?.getAsLong()
                ?: defaultSettings.samplingMillis
            override val timeAuto: Boolean = json.get("timeAuto")?.getAsBoolean()
                ?: defaultSettings.timeAuto
            override val snapshotsWindowCount: Int = json.get("snapshotsWindowCount")?.getAsInt()
                ?: defaultSettings.snapshotsWindowCount
            /**
             * Read as a Double, so fractional thresholds are kept.
             */
            override val percentageThreshold: Double = json.get("percentageThreshold")?.getAsDouble()
                ?: defaultSettings.percentageThreshold
            override val maxTimeReductionPerSnapshot: Long = json.get("maxTimeReductionPerSnapshot")?.getAsLong()
                ?: defaultSettings.maxTimeReductionPerSnapshot
            override val maxFollowingSnapshotsForceEnd: Int = json.get("maxFollowingSnapshotsForceEnd")?.getAsInt()
                ?: defaultSettings.maxFollowingSnapshotsForceEnd
        }
    }

    /**
     * Handles the five connection keys; its output object is extended in place by the stream
     * serializer.
     */
    class SpeedtestConnectionSettingsSerialized(
        private val defaultSettings: ConnectionSettings
    ): ItemSerializer<ConnectionSettings> {

        companion object {
        }

        /**
         * The cast requires a JsonObject; a null json gives null.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ConnectionSettings? {
            return json?.let {
                ConnectionSettingsDeserialized(it as JsonObject, defaultSettings)
            }
        }

        override fun serialize(
            src: ConnectionSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? = src?.let {
            // Returns a new object each call, because SpeedtestStreamSettingsSerializer adds its
            // stream keys to the object returned here.
            JsonObject().apply {
                addProperty("forceIpv4", it.forceIpv4)
                addProperty("connectTimeout", it.connectTimeout)
                addProperty("soTimeout", it.soTimeout)
                addProperty("recvBuffer", it.recvBuffer)
                addProperty("sendBuffer", it.sendBuffer)
            }
        }

        /**
         * Each of the five keys falls back to defaultSettings on its own, so a stream object that
         * has no connection keys gets the default profile's connection settings.
         */
        class ConnectionSettingsDeserialized(
            json: JsonObject, defaultSettings: ConnectionSettings
        ): ConnectionSettings {
            override val forceIpv4: Boolean = json.get("forceIpv4")?.getAsBoolean()
                ?: defaultSettings.forceIpv4
            override val connectTimeout: Int = json.get("connectTimeout")?.getAsInt()
                ?: defaultSettings.connectTimeout
            override val soTimeout: Int = json.get("soTimeout")?.getAsInt()
                ?: defaultSettings.soTimeout
            override val recvBuffer: Int = json.get("recvBuffer")?.getAsInt()
                ?: defaultSettings.recvBuffer
            override val sendBuffer: Int = json.get("sendBuffer")?.getAsInt()
                ?: defaultSettings.sendBuffer
        }
    }

}
