/*
 * serialize writes one JSON object per scan result under the fixed keys in the companion.
 * deserialize wraps a JSON object in ScanWifiDataImpl, which reads every key once when constructed
 * and answers the ScanWifiData getters from those values. The keys are the stored format, so
 * renaming one breaks reading JSON written earlier.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WifiSecurity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/** Converts one scanned wifi network to JSON and back; channel and band are written but rebuilt from the frequency on read. */
class ScanWifiSerializer : ItemSerializer<ScanWifiData> {

    companion object {
        private const val TIMESTAMP = "timestamp"
        private const val RSSI = "rssi"
        private const val FREQUENCY = "frequency"
        private const val CHANNEL = "channel"
        private const val BAND = "band"
        private const val BSSID = "bssid"
        private const val SSID = "ssid"
        private const val SECURITY = "security"
        private const val CAPABILITIES = "capabilities"
        private const val CHANNEL_WIDTH = "channelWidth"
    }

    class ScanWifiDataImpl(json: JsonObject) : ScanWifiData {
        /**
         * Optional keys have fallbacks: a missing timestamp gives 0, and missing text fields give
         * empty strings.
         */
        private val timestamp: Long = json[TIMESTAMP]?.asLong ?: 0L
        /**
         * rssi and frequency have no fallback: a missing key makes the get return null and the
         * asInt call throw, so these keys are required.
         */
        private val rssi: Int = json[RSSI].asInt
        private val frequency: Int = json[FREQUENCY].asInt
        private val bssid: String = json[BSSID]?.asString ?: ""
        private val ssid: String = json[SSID]?.asString ?: ""
        /**
         * Security is stored as its int value and mapped back through WifiSecurity.fromValue; a
         * missing key gives UNKNOWN.
         */
        private val security: WifiSecurity = json[SECURITY]?.asInt?.let { WifiSecurity.fromValue(it) } ?: WifiSecurity.UNKNOWN
        private val capabilities: String = json[CAPABILITIES]?.asString ?: ""
        /**
         * Stays null when the key is absent, which matches serialize leaving the key out for a
         * null width.
         */
        private val channelWidth: Int? = json[CHANNEL_WIDTH]?.asInt

        override fun getTimestamp(): Long = timestamp
        override fun getRssi(): Int = rssi
        override fun getFrequency(): Int = frequency
        override fun getBssid(): String = bssid
        override fun getSecurity(): WifiSecurity = security
        override fun getSsid(): String = ssid
        override fun getCapabilities(): String = capabilities
        override fun getChannelWidth(): Int? = channelWidth
    }

    /**
     * Anything but a JSON object, null included, reads as null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ScanWifiData? =
        (json as? JsonObject)?.let { ScanWifiDataImpl(it) }

    /**
     * A null source is written as null.
     */
    override fun serialize(src: ScanWifiData?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        src?.let {
            JsonObject().apply {
                addProperty(TIMESTAMP, it.getTimestamp())
                addProperty(RSSI, it.getRssi())
                addProperty(FREQUENCY, it.getFrequency())
                addProperty(CHANNEL, it.getChannel())
                addProperty(BAND, it.getBand().value)
                addProperty(BSSID, it.getBssid())
                addProperty(SSID, it.getSsid())
                addProperty(SECURITY, it.getSecurity().value)
                addProperty(CAPABILITIES, it.getCapabilities())
                it.getChannelWidth()?.let { width -> addProperty(CHANNEL_WIDTH, width) }
            }
        }
}
