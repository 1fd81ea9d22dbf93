/*
 * Throughput settings chosen by connection profile: a base set plus one NetworkSettings for each
 * mobile generation and one for wifi. Default points every profile at NetworkSettings.Default, so
 * with it all profiles share the same all-zero limits.
 */
package com.zalrobex.weplansdk

interface ProfileThroughputSettingsSource {
    val base: BaseThroughput
    val profile2G: NetworkSettings
    val profile3G: NetworkSettings
    val profile4G: NetworkSettings
    val profile5G: NetworkSettings
    val profileWifi: NetworkSettings

    object Default : ProfileThroughputSettingsSource {
        override val base: BaseThroughput = BaseThroughput.Default
        override val profile2G: NetworkSettings = NetworkSettings.Default
        override val profile3G: NetworkSettings = NetworkSettings.Default
        override val profile4G: NetworkSettings = NetworkSettings.Default
        override val profile5G: NetworkSettings = NetworkSettings.Default
        override val profileWifi: NetworkSettings = NetworkSettings.Default
    }
}
