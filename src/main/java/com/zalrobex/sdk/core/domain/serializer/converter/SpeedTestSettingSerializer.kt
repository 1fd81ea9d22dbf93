/*
 * Converts a speed test setting to and from JSON. A setting is made of a KPI configuration, a
 * speed test configuration and a server test point. Serialize writes the three parts under kpi,
 * config and server with a lazily built Gson shared by the class. Deserialize wraps the object in
 * JsonSpeedTestSetting, which parses each part once at construction and substitutes defaults for
 * absent keys. As a result, an empty object still yields a complete setting.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiConfig
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestSetting
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SpeedTestSettingSerializer : ItemSerializer<SpeedTestSetting> {

    override fun serialize(src: SpeedTestSetting?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                // this@run names the setting received by run, because inside apply a bare this is
                // the new JsonObject.
                add("kpi", gson.toJsonTree(this@run.kpi, KpiConfig::class.java))
                add("config", gson.toJsonTree(this@run.config, SpeedTestConfig::class.java))
                add("server", gson.toJsonTree(this@run.server, TestPoint::class.java))
            }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): SpeedTestSetting? {
        return json?.run {
            JsonSpeedTestSetting(json as JsonObject)
        }
    }

    class JsonSpeedTestSetting(json: JsonObject): SpeedTestSetting {

        override val kpi: KpiConfig = run {
            // A kpi member that is present but is not a JSON object makes asJsonObject throw
            // instead of falling back to the default.
            json["kpi"]?.asJsonObject?.let {
                gson.fromJson(it, KpiConfig::class.java)
            } ?: SpeedTestSetting.SettingDefaults.kpi
        }

        override val config: SpeedTestConfig = run {
            json["config"]?.asJsonObject?.let {
                gson.fromJson(it, SpeedTestConfig::class.java)
            } ?: SpeedTestSetting.SettingDefaults.config
        }

        override val server: TestPoint = run {
            // Unlike kpi and config, the server element goes to Gson without requiring an object;
            // only a missing key selects DefaultTestPoint.
            json["server"]?.let {
                gson.fromJson(it, TestPoint::class.java)
            } ?: TestPoint.DefaultTestPoint
        }
    }

    companion object {
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    TestPoint::class.java,
                    SpeedTestConfig::class.java,
                    KpiConfig::class.java,
                )
            )
        }
    }
}
