/*
 * Describes the connected wifi network and derives its channel, band, provider presence and
 * emptiness from the raw getters. WifiPerformance adds optional packet counters and averages, and
 * WifiStandard maps platform codes to enum values. The companion converts to and from JSON with a
 * lazily built Gson serializer.
 */
package com.zalrobex.weplansdk

/** The wifi network the device is connected to: its identity, signal, link, provider and packet counters. */
interface WifiData : WifiPerformance {
    fun getWifiSsid(): String
    fun getWifiBssid(): String
    fun getFrequency(): Int
    fun getLinkSpeed(): Int
    fun getRssi(): Int
    fun getWifiProviderName(): String
    fun getWifiProviderAsn(): String
    /**
     * The per-direction link speeds are nullable types, so a reading the platform did not give is
     * null rather than a number.
     */
    fun getRxLinkSpeedMbps(): Int?
    fun getMaxSupportedRxLinkSpeedMbps(): Int?
    fun getTxLinkSpeedMbps(): Int?
    fun getMaxSupportedTxLinkSpeedMbps(): Int?
    fun getStandard(): WifiStandard
    fun getSecurity(): WifiSecurity
    fun getPrivateIp(): String

    /** The channel of the frequency: 1-14 at 2.4 GHz, from 34 at 5 GHz, -1 elsewhere. */
    fun getChannel(): Int = when (val frequency = getFrequency()) {
        // 2484 is matched alone because it lies 12 MHz past 2472, off the 5 MHz step. For example,
        // 2437 gives (2437-2412)/5+1 = 6 and 5180 gives (5180-5170)/5+34 = 36, while 2400 gives -1
        // even though getWifiSignal calls it Band2GHz.
        2484 -> 14
        in 2412..2472 -> (frequency - 2412) / 5 + 1
        in 5170..5825 -> (frequency - 5170) / 5 + 34
        else -> -1
    }

    /** The band of the frequency. */
    fun getWifiSignal(): WifiBand = WifiBand.fromFrequency(getFrequency())

    /**
     * Provider info counts as present when the name is non-empty; the ASN is not checked.
     */
    fun hasWifiProviderInfo(): Boolean = getWifiProviderName().isNotEmpty()

    /** True when no network is known (no SSID and no BSSID). */
    fun isEmpty(): Boolean = getWifiSsid().isEmpty() && getWifiBssid().isEmpty()

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<WifiData> by lazy { GsonFactory.serializer(WifiData::class.java) }

        /** A null text gives null. */
        fun deserialize(text: String?): WifiData? = text?.let { serializer.deserialize(it) }
    }
}

/** Packet counters and averages of a wifi link, each group missing when not all of it is known. */
interface WifiPerformance {
    /**
     * Both default to null, so implementations without counters need not override them.
     */
    fun getPacketStats(): WifiPacketStats? = null
    fun getPacketAverages(): WifiPacketAverages? = null
}

interface WifiPacketStats {
    val rxSuccess: Long
    val txSuccess: Long
    val txBad: Long
    val txRetries: Long
}

interface WifiPacketAverages {
    val rxSuccessfulAvg: Double
    val txSuccessfulAvg: Double
    val txLostAvg: Double
    val txRetriedAvg: Double
}

/** The wifi standard (802.11 generation) of a link, by the platform's value. */
enum class WifiStandard(val value: Int) {
    /**
     * Codes 2 and 3 have no entry, so fromValue maps them to WS_UNKNOWN like any other unlisted
     * code.
     */
    WS_UNKNOWN(0), WS_LEGACY(1), WS_11N(4), WS_11AC(5), WS_11AX(6), WS_11AD(7), WS_11BE(8);

    companion object {
        fun fromValue(value: Int): WifiStandard = values().firstOrNull { it.value == value } ?: WS_UNKNOWN
    }
}
