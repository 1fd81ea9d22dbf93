/*
 * Converts Wi-Fi scan settings between a flat JSON object and ScanWifiSettingsSource. deserialize
 * wraps the object in ScanWifiSettings, which reads four numeric fields, and serialize writes the
 * same four keys back, so the two directions match key for key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ScanWifiSettingsSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class ScanWifiSettingsSerializer : ItemSerializer<ScanWifiSettingsSource> {

    companion object {}

    /**
     * Each field falls back to ScanWifiSettingsSource.Default on its own when its key is absent.
     * For example, {"maxWifi":5} gives maxWifi 5 and keeps the other three defaults.
     */
    internal class ScanWifiSettings(json: JsonObject) : ScanWifiSettingsSource {
        override val maxWifi: Int = json.get("maxWifi")?.asInt ?: ScanWifiSettingsSource.Default.maxWifi
        override val banTime: Long = json.get("banTime")?.asLong ?: ScanWifiSettingsSource.Default.banTime
        override val forceScanBanTime: Long =
            json.get("forceScanBanTime")?.asLong ?: ScanWifiSettingsSource.Default.forceScanBanTime
        override val minWifiRssi: Int = json.get("minWifiRssi")?.asInt ?: ScanWifiSettingsSource.Default.minWifiRssi
    }

    /**
     * Null gives null, and a non-object element fails the cast to JsonObject.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ScanWifiSettingsSource? {
        return json?.let {
            ScanWifiSettings(it as JsonObject)
        }
    }

    override fun serialize(
        src: ScanWifiSettingsSource?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source gives null; otherwise all four keys are always written.
        return src?.let {
            JsonObject().apply {
                addProperty("maxWifi", it.maxWifi)
                addProperty("banTime", it.banTime)
                addProperty("forceScanBanTime", it.forceScanBanTime)
                addProperty("minWifiRssi", it.minWifiRssi)
            }
        }
    }
}
