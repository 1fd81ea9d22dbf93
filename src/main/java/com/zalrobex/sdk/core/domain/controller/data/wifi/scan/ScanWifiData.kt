/*
 * Describes one Wi-Fi access point seen in a scan. Implementers supply the raw readings, and the
 * interface derives the channel and the band from the frequency. The companion object converts
 * whole lists of these results to and from JSON through one serializer, which is built on first
 * use and shared by both directions.
 */
package com.zalrobex.sdk.core.domain.controller.data.wifi.scan

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WifiBand
import com.zalrobex.weplansdk.WifiSecurity
import com.google.gson.reflect.TypeToken
import java.util.Collections

interface ScanWifiData {

    fun getTimestamp(): Long

    // Maps a frequency in MHz to its Wi-Fi channel number, -1 when it is outside the 2.4 GHz and 5 GHz bands
    fun getChannel(frequency: Int = getFrequency()): Int {
        // Known 2.4 GHz centre frequencies map exactly, and other values are computed. For
        // example, 2480 gives (68 / 5) + 1 = 14, and 5180 gives (10 / 5) + 34 = 36.
        return when (frequency) {
            2412 -> 1
            2417 -> 2
            2422 -> 3
            2427 -> 4
            2432 -> 5
            2437 -> 6
            2442 -> 7
            2447 -> 8
            2452 -> 9
            2457 -> 10
            2462 -> 11
            2467 -> 12
            2472 -> 13
            2484 -> 14
            in 2412..2484 -> Math.min(14, (frequency - 2412) / 5 + 1)
            in 5170..5825 -> (frequency - 5170) / 5 + 34
            else -> -1
        }
    }

    fun getRssi(): Int

    fun getFrequency(): Int

    fun getBssid(): String

    fun getSecurity(): WifiSecurity

    fun getSsid(): String

    fun getCapabilities(): String

    fun getChannelWidth(): Int?

    fun getBand(): WifiBand {
        return WifiBand.fromFrequency(getFrequency())
    }

    companion object {
        private val lazySerializer by lazy { GsonFactory.serializer(ScanWifiData::class.java) }
        private val listType = object : TypeToken<List<ScanWifiData>?>() {}

        fun fromJson(json: String?): List<ScanWifiData> {
            // A null input and a null deserialization result both come back as an empty list,
            // never null.
            return json?.let { getSerializer().deserialize(it, listType) } ?: Collections.emptyList()
        }

        private fun getSerializer(): Serializer<ScanWifiData> {
            return lazySerializer
        }

        /**
         * Uses the same list type token as fromJson.
         */
        fun toJson(deviceList: List<ScanWifiData>): String {
            return getSerializer().serialize(deviceList, listType)
        }
    }
}
