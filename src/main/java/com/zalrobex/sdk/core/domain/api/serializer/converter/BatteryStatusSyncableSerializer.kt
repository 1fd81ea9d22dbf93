/*
 * Turns a battery status record into JSON by extending the object from the shared
 * DatableKpiSerializer. It adds battery percentage bounds, start and end levels, the time spent in
 * each charging state, and granularity. A cell snapshot for each charging state is nested when
 * present, serialized by a companion Gson built lazily on first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.BatteryStatusSyncable
import com.zalrobex.weplansdk.CellSnapshot
import com.zalrobex.weplansdk.JsonObjectUtils
import com.zalrobex.weplansdk.SdkGsonFactory
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class BatteryStatusSyncableSerializer : JsonSerializer<BatteryStatusSyncable> {

    companion object {
        private val datableSerializer = DatableKpiSerializer()

        private val gsonLazy: Lazy<Gson> = lazy {
            SdkGsonFactory.create(listOf(CellSnapshot::class.java))
        }

        private val gson: Gson
            get() = gsonLazy.value
    }

    override fun serialize(
        src: BatteryStatusSyncable?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return serializeBatteryStatus(src, typeOfSrc, context)
    }

    private fun serializeBatteryStatus(
        src: BatteryStatusSyncable?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // Inside these run blocks the receiver is first the record and then the JsonObject, so the
        // record is reached through src. A null record returns null.
        return src?.run {
            (datableSerializer.serialize(this, typeOfSrc, context) as JsonObject).run {
                addProperty("minBattery", src.minBatteryPercentageLevel)
                addProperty("maxBattery", src.maxBatteryPercentageLevel)
                addProperty("batteryStart", src.batteryStartPercentageLevel)
                addProperty("batteryEnd", src.batteryEndPercentageLevel)

                // Durations go through JsonObjectUtils.addValue rather than addProperty, while the
                // percentage levels above and granularity are added directly.
                JsonObjectUtils.addValue(this, "chargingTime", src.chargingTimeInMillis)
                JsonObjectUtils.addValue(this, "fullTime", src.fullTimeInMillis)
                JsonObjectUtils.addValue(this, "dischargingTime", src.dischargingTimeInMillis)
                JsonObjectUtils.addValue(this, "notChargingTime", src.notChargingTimeInMillis)

                addProperty("granularity", src.granularity)

                // Each of the four snapshots is optional. A null snapshot leaves its key out, so
                // the output can carry anywhere from zero to four cell objects.
                src.cellCharging?.let {
                    add("cellCharging", gson.toJsonTree(it, CellSnapshot::class.java))
                }

                src.cellFull?.let {
                    add("cellFull", gson.toJsonTree(it, CellSnapshot::class.java))
                }

                src.cellDischarging?.let {
                    add("cellDischarging", gson.toJsonTree(it, CellSnapshot::class.java))
                }

                src.cellNotCharging?.let {
                    add("cellNotCharging", gson.toJsonTree(it, CellSnapshot::class.java))
                }

                this
            }
        }
    }

}
