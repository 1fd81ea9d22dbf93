/*
 * Defines the settings a speed test runs with, and their defaults. These cover which phases run,
 * which named stream profile applies on wifi and for each mobile coverage, how each download or
 * upload stream is sized and timed, and the socket options beneath it. SpeedTestConfig lists
 * profiles for each phase, ProfileInfo picks a profile by name, and StreamSettings carries one
 * profile's values. The Default objects give one complete set in which every profile is named
 * "default". JSON reading and writing go through one lazily built, Gson-backed serializer.
 */
package com.zalrobex.weplansdk

/** The settings a speed test runs with: which phases, the stream profiles per phase, ping, headers and snapshot options. */
interface SpeedTestConfig {
    val profileInfo: ProfileInfo
    val downloadProfiles: List<DownloadProfile>
    val uploadProfiles: List<UploadProfile>
    val pingSettings: PingSettings
    val doDownload: Boolean
    val doUpload: Boolean
    val doPing: Boolean
    val waitTimeMillis: Long
    val downloadHeaders: List<String>
    val uploadHeaders: List<String>
    val includeRawSnapshotBytes: Boolean
    val useRampUpSnapshots: Boolean

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<SpeedTestConfig> by lazy { GsonFactory.serializer(SpeedTestConfig::class.java) }

        // The nullable result lets a caller fall back to Default when the text yields no config.
        fun fromJson(json: String): SpeedTestConfig? = serializer.deserialize(json)
    }

    /** All three phases with the default profiles and ping, no extra headers, no raw snapshots. */
    object Default : SpeedTestConfig {
        override val profileInfo: ProfileInfo = ProfileInfo.Default
        override val downloadProfiles: List<DownloadProfile> = listOf(DownloadProfile.Default)
        override val uploadProfiles: List<UploadProfile> = listOf(UploadProfile.Default)
        override val pingSettings: PingSettings = PingSettings.Default
        override val doDownload: Boolean = true
        override val doUpload: Boolean = true
        override val doPing: Boolean = true
        override val waitTimeMillis: Long = 0L
        override val downloadHeaders: List<String> = emptyList()
        override val uploadHeaders: List<String> = emptyList()
        override val includeRawSnapshotBytes: Boolean = false
        override val useRampUpSnapshots: Boolean = false
    }
}

/** Which stream profile (by name) a speed test uses by default, on wifi and per mobile coverage. */
interface ProfileInfo {
    val default: String
    val wifi: String
    val coverage2G: String
    val coverage3G: String
    val coverage4G: String
    val coverage5G: String

    /**
     * Every slot names DEFAULT_PROFILE, so each slot matches the profile name that both Default
     * stream profiles carry.
     */
    object Default : ProfileInfo {
        override val default: String = StreamSettings.DEFAULT_PROFILE
        override val wifi: String = StreamSettings.DEFAULT_PROFILE
        override val coverage2G: String = StreamSettings.DEFAULT_PROFILE
        override val coverage3G: String = StreamSettings.DEFAULT_PROFILE
        override val coverage4G: String = StreamSettings.DEFAULT_PROFILE
        override val coverage5G: String = StreamSettings.DEFAULT_PROFILE
    }
}

/** A download stream profile. */
interface DownloadProfile {
    /**
     * DownloadProfile.Default is itself a StreamSettings, because StreamSettings extends both
     * profile interfaces; that is how it fits into a List<DownloadProfile>.
     */
    object Default : StreamSettings {
        override val connectionSettings: ConnectionSettings = ConnectionSettings.Default
        override val profileName: String = StreamSettings.DEFAULT_PROFILE
        /**
         * 512 * 1024 gives 524288 per chunk. With maxChunks at 100, one stream's chunks total
         * 52428800, and four parallel streams total 209715200.
         */
        override val chunkSize: Int = 512 * 1024
        override val maxChunks: Int = 100
        override val parallelStreams: Int = 4
        override val streamDelay: Long = 0L
        override val removeEvery: Int = 0
        /**
         * A 10-second limit sampled every 100 milliseconds gives up to 100 samples.
         */
        override val maxTimeSeconds: Int = 10
        override val samplingMillis: Long = 100L
        override val timeAuto: Boolean = true
        override val snapshotsWindowCount: Int = 10
        override val percentageThreshold: Double = 5.0
        override val maxTimeReductionPerSnapshot: Long = 0L
        override val maxFollowingSnapshotsForceEnd: Int = 0
    }
}

/** An upload stream profile. */
interface UploadProfile {
    object Default : StreamSettings {
        override val connectionSettings: ConnectionSettings = ConnectionSettings.Default
        override val profileName: String = StreamSettings.DEFAULT_PROFILE
        /**
         * Half the download chunk, 256 * 1024 = 262144, and two streams instead of four. With 100
         * chunks per stream, one stream totals 26214400 and both together total 52428800.
         */
        override val chunkSize: Int = 256 * 1024
        override val maxChunks: Int = 100
        override val parallelStreams: Int = 2
        override val streamDelay: Long = 0L
        override val removeEvery: Int = 0
        override val maxTimeSeconds: Int = 10
        override val samplingMillis: Long = 100L
        override val timeAuto: Boolean = true
        override val snapshotsWindowCount: Int = 10
        override val percentageThreshold: Double = 5.0
        override val maxTimeReductionPerSnapshot: Long = 0L
        override val maxFollowingSnapshotsForceEnd: Int = 0
    }
}

/** How a speed test phase streams: chunks, parallel streams, timing, sampling and when to stop early. */
interface StreamSettings : DownloadProfile, UploadProfile {
    val connectionSettings: ConnectionSettings
    val profileName: String
    val chunkSize: Int
    val maxChunks: Int
    val parallelStreams: Int
    val streamDelay: Long
    val removeEvery: Int
    val maxTimeSeconds: Int
    val samplingMillis: Long
    val timeAuto: Boolean
    val snapshotsWindowCount: Int
    val percentageThreshold: Double
    val maxTimeReductionPerSnapshot: Long
    val maxFollowingSnapshotsForceEnd: Int

    companion object {
        /**
         * Both Default profiles and every ProfileInfo.Default slot use this name, so changing it
         * here changes all of them together.
         */
        const val DEFAULT_PROFILE = "default"
    }
}

/** The socket settings of a speed test stream; 0 buffers leave the system's sizes. */
interface ConnectionSettings {
    val forceIpv4: Boolean
    val connectTimeout: Int
    val soTimeout: Int
    val recvBuffer: Int
    val sendBuffer: Int

    object Default : ConnectionSettings {
        override val forceIpv4: Boolean = false
        override val connectTimeout: Int = 10_000
        override val soTimeout: Int = 10_000
        override val recvBuffer: Int = 0
        override val sendBuffer: Int = 0
    }
}
