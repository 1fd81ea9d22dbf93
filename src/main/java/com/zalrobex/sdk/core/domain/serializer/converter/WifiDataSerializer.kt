/*
 * Converts WifiData, and the WifiPerformance nested inside it, to and from Gson JSON trees.
 * Deserializing builds a WifiDataImpl, which reads each key once in its constructor and hands the
 * "performance" object to the companion Gson. That Gson's registered WifiDataPerformanceSerializer
 * turns the object into a WifiPerformanceImpl, through which the packet stats and averages are
 * exposed. Serializing writes ssid and bssid only when they are non-empty, and it always writes
 * the numeric radio fields, channel, band, standard and security. Optional speeds and the
 * performance block are written only when present. Performance data is split into two
 * all-or-nothing groups, counters and averages, and each group is read and written as a unit.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.WifiPacketAverages
import com.zalrobex.weplansdk.WifiPacketStats
import com.zalrobex.weplansdk.WifiPerformance
import com.zalrobex.weplansdk.WifiSecurity
import com.zalrobex.weplansdk.WifiStandard
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class WifiDataSerializer : ItemSerializer<WifiData> {

    companion object {
        private const val WIFI_SSID = "ssid"
        private const val WIFI_BSSID = "bssid"
        private const val WIFI_FREQUENCY = "frequency"
        private const val WIFI_LINK_SPEED = "linkSpeed"
        private const val WIFI_RSSI = "rssi"
        private const val WIFI_CHANNEL = "channel"
        private const val WIFI_BAND = "band"
        private const val WIFI_PROVIDER = "wifiProvider"
        private const val WIFI_PROVIDER_ASN = "wifiProviderAsn"
        private const val WIFI_PERFORMANCE = "performance"
        private const val WIFI_RX_LINK_SPEED_MBPS = "rxLinkSpeedMbps"
        private const val WIFI_MAX_SUPPORTED_RX_LINK_SPEED_MBPS = "maxSupportedRxLinkSpeedMbps"
        private const val WIFI_TX_LINK_SPEED_MBPS = "txLinkSpeedMbps"
        private const val WIFI_MAX_SUPPORTED_TX_LINK_SPEED_MBPS = "maxSupportedTxLinkSpeedMbps"
        private const val WIFI_STANDARD = "standard"
        private const val WIFI_SECURITY = "security"

        /**
         * This Gson is built eagerly and shared, and its registered adapter is the nested
         * WifiDataPerformanceSerializer, which handles the "performance" object in both
         * directions.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(WifiPerformance::class.java, WifiDataPerformanceSerializer())
            .create()
    }

    class WifiDataImpl(json: JsonObject) : WifiData {
        /**
         * A missing ssid or bssid becomes an empty string, which matches serialize, since
         * serialize omits these keys when they are empty.
         */
        private val wifiSsid: String = if (json.has(WIFI_SSID)) {
            json[WIFI_SSID].asString
        } else {
            ""
        }
        private val wifiBssid: String = if (json.has(WIFI_BSSID)) {
            json[WIFI_BSSID].asString
        } else {
            ""
        }
        /**
         * These three keys are required: a missing key leaves json[...] null, so reading asInt
         * throws and the whole WifiDataImpl construction fails.
         */
        private val frequency = json[WIFI_FREQUENCY].asInt
        private val linkSpeed = json[WIFI_LINK_SPEED].asInt
        private val rssi = json[WIFI_RSSI].asInt
        /**
         * Provider name and ASN default to empty strings. Serialize writes them only when
         * hasWifiProviderInfo() is true, and writes the ASN only when it is also non-empty.
         */
        private val wifiProviderName: String = json[WIFI_PROVIDER]?.asString ?: ""
        private val wifiProviderAsn: String = json[WIFI_PROVIDER_ASN]?.asString ?: ""
        /**
         * Optional speeds stay null when absent, and serialize skips the null ones, so an absent
         * speed stays absent after a round trip.
         */
        private val rxLinkSpeedMbps: Int? = json[WIFI_RX_LINK_SPEED_MBPS]?.asInt
        private val maxSupportedRxLinkSpeedMbps: Int? = json[WIFI_MAX_SUPPORTED_RX_LINK_SPEED_MBPS]?.asInt
        private val txLinkSpeedMbps: Int? = json[WIFI_TX_LINK_SPEED_MBPS]?.asInt
        private val maxSupportedTxLinkSpeedMbps: Int? = json[WIFI_MAX_SUPPORTED_TX_LINK_SPEED_MBPS]?.asInt
        /**
         * The standard is stored as its numeric value code. A missing key falls back to
         * WS_UNKNOWN, while a present code is mapped by WifiStandard.fromValue.
         */
        private val standard: WifiStandard = json[WIFI_STANDARD]?.asInt?.run {
            WifiStandard.fromValue(this)
        } ?: WifiStandard.WS_UNKNOWN
        private val security: WifiSecurity = json[WIFI_SECURITY]?.asInt?.run {
            WifiSecurity.fromValue(this)
        } ?: WifiSecurity.UNKNOWN
        /**
         * This is null when there is no "performance" object, which makes both packet getters
         * below return null.
         */
        private val performance: WifiPerformance? = json[WIFI_PERFORMANCE]?.asJsonObject?.let {
            gson.fromJson(it, WifiPerformance::class.java)
        }

        override fun getWifiSsid(): String = wifiSsid

        override fun getWifiBssid(): String = wifiBssid

        override fun getFrequency(): Int = frequency

        override fun getLinkSpeed(): Int = linkSpeed

        override fun getRssi(): Int = rssi

        override fun getWifiProviderName(): String = wifiProviderName

        override fun getWifiProviderAsn(): String = wifiProviderAsn

        override fun getRxLinkSpeedMbps(): Int? = rxLinkSpeedMbps

        override fun getMaxSupportedRxLinkSpeedMbps(): Int? = maxSupportedRxLinkSpeedMbps

        override fun getTxLinkSpeedMbps(): Int? = txLinkSpeedMbps

        override fun getMaxSupportedTxLinkSpeedMbps(): Int? = maxSupportedTxLinkSpeedMbps

        override fun getStandard(): WifiStandard = standard

        override fun getSecurity(): WifiSecurity = security

        override fun getPrivateIp(): String = ""

        override fun getPacketStats(): WifiPacketStats? = performance?.getPacketStats()

        override fun getPacketAverages(): WifiPacketAverages? = performance?.getPacketAverages()
    }

    /**
     * Any element that is not a JsonObject fails the cast with ClassCastException. Unlike the
     * nested serializer, this method has no null path.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): WifiData {
        return WifiDataImpl(json as JsonObject)
    }

    override fun serialize(src: WifiData, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonObject().apply {
            if (src.getWifiSsid().isNotEmpty()) {
                addProperty(WIFI_SSID, src.getWifiSsid())
            }
            if (src.getWifiBssid().isNotEmpty()) {
                addProperty(WIFI_BSSID, src.getWifiBssid())
            }
            addProperty(WIFI_FREQUENCY, src.getFrequency())
            addProperty(WIFI_LINK_SPEED, src.getLinkSpeed())
            addProperty(WIFI_RSSI, src.getRssi())

            addProperty(WIFI_CHANNEL, src.getChannel())

            addProperty(WIFI_BAND, src.getWifiSignal().value)
            if (src.hasWifiProviderInfo()) {
                addProperty(WIFI_PROVIDER, src.getWifiProviderName())
                val asn = src.getWifiProviderAsn()
                if (asn.isNotEmpty()) {
                    addProperty(WIFI_PROVIDER_ASN, asn)
                }
            }
            // hasPerformance is the private extension below, called on src itself. src is then
            // passed as the WifiPerformance to write, so the block appears only when src reports
            // packet stats or averages.
            if (src.hasPerformance()) {
                add(WIFI_PERFORMANCE, gson.toJsonTree(src, WifiPerformance::class.java))
            }
            // Each optional speed is written only when non-null. For example, rx 433 with tx null
            // writes only rxLinkSpeedMbps.
            src.getRxLinkSpeedMbps()?.run {
                addProperty(WIFI_RX_LINK_SPEED_MBPS, this)
            }
            src.getMaxSupportedRxLinkSpeedMbps()?.run {
                addProperty(WIFI_MAX_SUPPORTED_RX_LINK_SPEED_MBPS, this)
            }
            src.getTxLinkSpeedMbps()?.run {
                addProperty(WIFI_TX_LINK_SPEED_MBPS, this)
            }
            src.getMaxSupportedTxLinkSpeedMbps()?.run {
                addProperty(WIFI_MAX_SUPPORTED_TX_LINK_SPEED_MBPS, this)
            }
            // Standard and security are written as integer value codes, which WifiDataImpl maps
            // back through fromValue.
            addProperty(WIFI_STANDARD, src.getStandard().value)
            addProperty(WIFI_SECURITY, src.getSecurity().value)
        }
    }

    /**
     * This is true when either group is present, because one complete group is enough to emit the
     * performance object.
     */
    private fun WifiPerformance.hasPerformance(): Boolean {
        return getPacketAverages() != null || getPacketStats() != null
    }

    /**
     * Reads and writes the packet counters and averages as flat keys in a single object, and is
     * used through WifiDataSerializer's companion Gson.
     */
    class WifiDataPerformanceSerializer : ItemSerializer<WifiPerformance> {

        companion object {
            private const val WIFI_RX_SUCCESS = "rxSuccess"
            private const val WIFI_TX_SUCCESS = "txSuccess"
            private const val WIFI_TX_BAD = "txBad"
            private const val WIFI_TX_RETRIES = "txRetries"
            private const val WIFI_RX_SUCCESS_AVG = "rxSuccessfulAvg"
            private const val WIFI_TX_SUCCESS_AVG = "txSuccessfulAvg"
            private const val WIFI_TX_LOST_AVG = "txLostAvg"
            private const val WIFI_TX_RETRIED_AVG = "txRetriedAvg"
        }

        class WifiPerformanceImpl(json: JsonObject) : WifiPerformance {
            //TX/RX packet numbers
            private val rxSuccess: Long? = json[WIFI_RX_SUCCESS]?.asLong
            private val txSuccess: Long? = json[WIFI_TX_SUCCESS]?.asLong
            private val txBad: Long? = json[WIFI_TX_BAD]?.asLong
            private val txRetries: Long? = json[WIFI_TX_RETRIES]?.asLong

            //Average values (TX/RX data)
            private val rxSuccessfulAvg: Double? = json[WIFI_RX_SUCCESS_AVG]?.asDouble
            private val txSuccessfulAvg: Double? = json[WIFI_TX_SUCCESS_AVG]?.asDouble
            private val txLostAvg: Double? = json[WIFI_TX_LOST_AVG]?.asDouble
            private val txRetriedAvg: Double? = json[WIFI_TX_RETRIED_AVG]?.asDouble

            /**
             * The counters form one unit, so this object exists only when all four keys are
             * present. Example: rxSuccess 120, txSuccess 80 and txBad 2 with no txRetries gives
             * null, and the three values that were read are dropped. The non-null checks above are
             * what keep the !! reads inside from throwing.
             */
            private val packetStats: WifiPacketStats? = if (rxSuccess != null
                && txSuccess != null
                && txBad != null
                && txRetries != null) {
                object : WifiPacketStats {
                    override val rxSuccess: Long = this@WifiPerformanceImpl.rxSuccess!!
                    override val txSuccess: Long = this@WifiPerformanceImpl.txSuccess!!
                    override val txBad: Long = this@WifiPerformanceImpl.txBad!!
                    override val txRetries: Long = this@WifiPerformanceImpl.txRetries!!
                }
            } else {
                null
            }

            /**
             * The same all-or-nothing rule applies to the four averages, so a partial set gives
             * null.
             */
            private val packetAverages: WifiPacketAverages? = if (rxSuccessfulAvg != null
                && txSuccessfulAvg != null
                && txLostAvg != null
                && txRetriedAvg != null) {

                object : WifiPacketAverages {
                    override val rxSuccessfulAvg: Double = this@WifiPerformanceImpl.rxSuccessfulAvg!!
                    override val txSuccessfulAvg: Double = this@WifiPerformanceImpl.txSuccessfulAvg!!
                    override val txLostAvg: Double = this@WifiPerformanceImpl.txLostAvg!!
                    override val txRetriedAvg: Double = this@WifiPerformanceImpl.txRetriedAvg!!
                }

            } else {
                null
            }

            override fun getPacketStats(): WifiPacketStats? = packetStats

            override fun getPacketAverages(): WifiPacketAverages? = packetAverages

        }

        /**
         * A null input gives null, and an element that is not an object fails the cast.
         */
        override fun deserialize(json: JsonElement?,
                                 typeOfT: Type?,
                                 context: JsonDeserializationContext?): WifiPerformance? = json?.run {
            WifiPerformanceImpl(this as JsonObject)
        }

        /**
         * A null src, or a src with neither group, yields an empty object. Each group writes all
         * four of its keys together, which is the shape WifiPerformanceImpl needs to rebuild that
         * group.
         */
        override fun serialize(src: WifiPerformance?,
                               typeOfT: Type?,
                               context: JsonSerializationContext?): JsonElement = JsonObject().apply {
            src?.getPacketStats()?.run {
                addProperty(WIFI_RX_SUCCESS, rxSuccess)
                addProperty(WIFI_TX_SUCCESS, txSuccess)
                addProperty(WIFI_TX_BAD, txBad)
                addProperty(WIFI_TX_RETRIES, txRetries)
            }

            src?.getPacketAverages()?.run {
                addProperty(WIFI_RX_SUCCESS_AVG, rxSuccessfulAvg)
                addProperty(WIFI_TX_SUCCESS_AVG, txSuccessfulAvg)
                addProperty(WIFI_TX_LOST_AVG, txLostAvg)
                addProperty(WIFI_TX_RETRIED_AVG, txRetriedAvg)
            }
        }
    }
}
