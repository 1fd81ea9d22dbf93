/*
 * Records one video playback test: the video, its play, ready and end dates, setup, buffering,
 * playing and load times, dropped frames and end reason. A bitrate is derived from the loaded
 * bytes and the load time. The companion converts to and from JSON with a lazily built Gson
 * serializer and exposes an all-zero default.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

interface VideoAnalysis {
    val videoInfo: VideoInfo
    val datePlay: WeplanDate
    val dateReady: WeplanDate
    val dateEnd: WeplanDate
    val setupMillis: Long
    val videoStartMillis: Long
    val bufferingMillis: Long
    val bufferingCounter: Int
    val playingMillis: Long
    val loadBytes: Long
    val loadMillis: Long
    val bufferEndMillis: Long
    val droppedFrames: Int
    val endReason: EndReason
    /** Bits per second of the loaded bytes over the load time, 0 when nothing was timed. */
    val estimatedBitrate: Float get() = if (loadMillis > 0) loadBytes * 8000f / loadMillis else 0f

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        // The only handle from outside on the private all-zero Defaults object.
        val default: VideoAnalysis = Defaults

        // Built lazily, so Gson work happens on the first toJsonString or fromJson call, not when
        // the interface loads.
        private val serializer: Serializer<VideoAnalysis> by lazy { GsonFactory.serializer(VideoAnalysis::class.java) }

        fun fromJson(json: String): VideoAnalysis? = serializer.deserialize(json)
    }

    private object Defaults : VideoAnalysis {
        override val videoInfo: VideoInfo = VideoInfo.default
        override val datePlay: WeplanDate = WeplanDate(0L)
        override val dateReady: WeplanDate = WeplanDate(0L)
        override val dateEnd: WeplanDate = WeplanDate(0L)
        override val setupMillis: Long = 0L
        override val videoStartMillis: Long = 0L
        override val bufferingMillis: Long = 0L
        override val bufferingCounter: Int = 0
        override val playingMillis: Long = 0L
        override val loadBytes: Long = 0L
        override val loadMillis: Long = 0L
        override val bufferEndMillis: Long = 0L
        override val droppedFrames: Int = 0
        override val endReason: EndReason = EndReason.Unknown
        /**
         * This is the same 0 the getter gives when loadMillis is 0. With data, for example
         * 1,000,000 bytes over 2,000 ms, the getter gives 4,000,000 bits per second, computed in
         * Float so a large byte count cannot overflow Long.
         */
        override val estimatedBitrate: Float = 0f
    }
}
