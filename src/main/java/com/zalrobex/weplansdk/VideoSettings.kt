/*
 * Configures video tests: media URI lists per network type, from 2G to 5G plus wifi, a list of
 * battery statuses, a delay in minutes, whether to finish on buffer load and whether the test runs
 * automatically. toJsonString serialises any implementation through one lazily built Gson
 * serializer.
 */
package com.zalrobex.weplansdk

interface VideoSettings {
    val mediaUriList2G: List<String>
    val mediaUriList3G: List<String>
    val mediaUriList4G: List<String>
    val mediaUriList5G: List<String>
    val mediaUriListWifi: List<String>
    val batteryStatusList: List<BatteryStatus>
    val delayTimeMinutes: Int
    val isFinishOnBufferLoad: Boolean
    val isAutoTest: Boolean

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        // Lazy, so the Gson serializer is built only on the first toJsonString call.
        private val serializer: Serializer<VideoSettings> by lazy { GsonFactory.serializer(VideoSettings::class.java) }

        val default: VideoSettings = Defaults
    }

    private object Defaults : VideoSettings {
        override val mediaUriList2G: List<String> = emptyList()
        override val mediaUriList3G: List<String> = emptyList()
        override val mediaUriList4G: List<String> = emptyList()
        override val mediaUriList5G: List<String> = emptyList()
        override val mediaUriListWifi: List<String> = emptyList()
        override val batteryStatusList: List<BatteryStatus> = emptyList()
        /**
         * The delay is the only non-zero default, 60 minutes, while every media URI list is empty,
         * so by default no network type has media to play.
         */
        override val delayTimeMinutes: Int = 60
        override val isFinishOnBufferLoad: Boolean = false
        override val isAutoTest: Boolean = false
    }
}
