/*
 * Converts a KpiConfig to a JsonObject and back: the automatic-test flag, the allowed network
 * type, coverage level and screen state lists, and three ban times. The lists are written as JSON
 * arrays of the integers from each item's getValue(). They are rebuilt through the matching
 * get(int) lookup, using one shared Gson and a List<Int> TypeToken. JsonSpeedTestKpiSettings
 * parses every field eagerly in its constructor and replaces each absent key with the value from
 * KpiConfig.Default, so a partial or empty object still yields a complete config.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.KpiConfig
import com.zalrobex.weplansdk.NetworkType
import com.zalrobex.weplansdk.ScreenState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SpeedTestKpiSettingsSerializer: ItemSerializer<KpiConfig> {

    override fun serialize(
        src: KpiConfig?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        src ?: return null
        return JsonObject().apply {
            addProperty(AUTO_TEST_JSON_FIELD, src.getAutoTest())
            // For example, a connection list of two types whose getValue() results are 2 and 5 is
            // written as "connectionList": [2, 5].
            add(ALLOWED_CONNECTION_JSON_FIELD, gson.toJsonTree(
                src.getConnectionList().map { it.getValue() }, listIntType
            ))
            add(ALLOWED_COVERAGE_JSON_FIELD, gson.toJsonTree(
                src.getCoverageList().map { it.getValue() }, listIntType
            ))
            add(ALLOWED_SCREEN_JSON_FIELD, gson.toJsonTree(
                src.getScreenStateList().map { it.getValue() }, listIntType
            ))
            addProperty(BAN_MOBILE_TIME_JSON_FIELD, src.getBanTimeMobile())
            addProperty(BAN_WIFI_TIME_JSON_FIELD, src.getBanTimeWifi())
            addProperty(BAN_DEFAULT_TIME_JSON_FIELD, src.getBanTimeDefault())
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): KpiConfig? {
        json ?: return null
        // The cast throws ClassCastException when the element is not a JSON object.
        return JsonSpeedTestKpiSettings(json as JsonObject)
    }

    companion object {
        private const val AUTO_TEST_JSON_FIELD = "autoTest"
        private const val ALLOWED_CONNECTION_JSON_FIELD = "connectionList"
        private const val ALLOWED_COVERAGE_JSON_FIELD = "coverageList"
        private const val ALLOWED_SCREEN_JSON_FIELD = "screenStateList"
        private const val BAN_MOBILE_TIME_JSON_FIELD = "banTimeMobile"
        private const val BAN_WIFI_TIME_JSON_FIELD = "banTimeWifi"
        private const val BAN_DEFAULT_TIME_JSON_FIELD = "banTimeDefault"

        /**
         * Used only to convert List<Int> to and from JSON arrays, so no Expose filtering is
         * configured.
         */
        private val gson: Gson = GsonBuilder().create()
        private val listIntType: Type = object: TypeToken<List<Int>>() {}.type
    }

    /**
     * Public rather than private, so code outside this serializer can build a KpiConfig directly
     * from a JsonObject.
     */
    class JsonSpeedTestKpiSettings(json: JsonObject): KpiConfig {
        private val autoTest: Boolean = json.get(AUTO_TEST_JSON_FIELD)?.asBoolean ?: KpiConfig.Default.getAutoTest()
        /**
         * A present array is mapped element by element, so [2, 5] becomes [NetworkType.get(2),
         * NetworkType.get(5)]. Only an absent key falls back to the default list, so an empty
         * array stays an empty list.
         */
        private val connectionList: List<NetworkType> = json.get(ALLOWED_CONNECTION_JSON_FIELD)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map {
                NetworkType.get(it)
            }
        } ?: KpiConfig.Default.getConnectionList()

        private val coverageList: List<CoverageLevel> = json.get(ALLOWED_COVERAGE_JSON_FIELD)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map {
                CoverageLevel.get(it)
            }
        } ?: KpiConfig.Default.getCoverageList()

        private val screenStateList: List<ScreenState> = json.get(ALLOWED_SCREEN_JSON_FIELD)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map {
                ScreenState.get(it)
            }
        } ?: KpiConfig.Default.getScreenStateList()
        /**
         * Each ban time is read as an int when present, and an absent key takes
         * KpiConfig.Default's value; for example, {"banTimeWifi": 30} sets only the Wi-Fi ban time
         * and keeps the default mobile and default ban times.
         */
        private val banTimeMobile: Int = json.get(BAN_MOBILE_TIME_JSON_FIELD)?.asInt ?: KpiConfig.Default.getBanTimeMobile()
        private val banTimeWifi: Int = json.get(BAN_WIFI_TIME_JSON_FIELD)?.asInt ?: KpiConfig.Default.getBanTimeWifi()
        private val banTimeDefault: Int = json.get(BAN_DEFAULT_TIME_JSON_FIELD)?.asInt ?: KpiConfig.Default.getBanTimeDefault()

        override fun getAutoTest(): Boolean = autoTest
        override fun getConnectionList(): List<NetworkType> = connectionList
        override fun getCoverageList(): List<CoverageLevel> = coverageList
        override fun getScreenStateList(): List<ScreenState> = screenStateList
        override fun getBanTimeMobile(): Int = banTimeMobile
        override fun getBanTimeWifi(): Int = banTimeWifi
        override fun getBanTimeDefault(): Int = banTimeDefault
    }
}
