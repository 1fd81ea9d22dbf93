/*
 * Converts a DeviceSnapshot to and from a flat JSON object with Gson. serialize writes the plain
 * fields directly and hands the five nested info objects to a shared Gson instance. deserialize
 * wraps the JSON object in JsonDeviceSnapshot, which reads each field back from the same key the
 * first time it is accessed. A key changed in serialize must also be changed in
 * JsonDeviceSnapshot, or that value no longer survives a round trip.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.BatteryInfo
import com.zalrobex.weplansdk.CpuInfo
import com.zalrobex.weplansdk.DataSaverStatus
import com.zalrobex.weplansdk.DeviceIdleState
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.MemoryInfo
import com.zalrobex.weplansdk.Orientation
import com.zalrobex.weplansdk.PowerSaverModeState
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.StorageInfo
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class DeviceSnapshotSerializer : ItemSerializer<DeviceSnapshot> {

    private companion object {
        /**
         * Built once, on first use, and shared by serialize and JsonDeviceSnapshot for the memory,
         * storage, battery, cpu and idle objects.
         */
        val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    CpuInfo::class.java,
                    MemoryInfo::class.java,
                    StorageInfo::class.java,
                    BatteryInfo::class.java,
                    DeviceIdleState::class.java
                )
            )
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeviceSnapshot? {
        // A null element yields null, and a non-object element throws ClassCastException here. No
        // field is parsed yet, so a malformed field only fails when its property is first read.
        return json?.let { JsonDeviceSnapshot(it as JsonObject) }
    }

    override fun serialize(
        item: DeviceSnapshot?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null item yields null rather than an empty object.
        return item?.run {
            JsonObject().apply {
                // The date is stored as its millisecond value, so millis 5000 is written as
                // "timestamp": 5000 and read back as WeplanDate(5000).
                addProperty("timestamp", timestamp.millis)
                addProperty("deviceUpMillis", deviceUpMillis)
                add("memory", gson.toJsonTree(memory, MemoryInfo::class.java))
                add("storage", gson.toJsonTree(storage, StorageInfo::class.java))
                add("battery", gson.toJsonTree(batteryInfo, BatteryInfo::class.java))
                add("cpu", gson.toJsonTree(cpu, CpuInfo::class.java))
                add("idle", gson.toJsonTree(idle, DeviceIdleState::class.java))
                addProperty("powerSaverMode", powerSaverMode)
                addProperty("hostAppActive", hostAppActive)
                addProperty("screenOn", screenOn)
                // Orientation and data saver status are stored as integers and decoded again
                // through fromValue when read.
                addProperty("orientation", orientation.value)
                addProperty("dataSaver", dataSaver.value)
            }
        }
    }

    /**
     * Each property is parsed at most once, on first access, from the JSON passed in. An absent
     * key falls back to a default instead of failing.
     */
    class JsonDeviceSnapshot(json: JsonObject) : DeviceSnapshot {
        override val timestamp: WeplanDate by lazy {
            json.get("timestamp")?.let {
                WeplanDate(it.asLong)
            } ?: WeplanDate(0L)
        }
        override val deviceUpMillis: Long by lazy { json.get("deviceUpMillis")?.asLong ?: 0L }
        override val memory: MemoryInfo by lazy { gson.fromJson(json.getAsJsonObject("memory"), MemoryInfo::class.java) }
        override val storage: StorageInfo by lazy { gson.fromJson(json.getAsJsonObject("storage"), StorageInfo::class.java) }
        override val batteryInfo: BatteryInfo by lazy { gson.fromJson(json.getAsJsonObject("battery"), BatteryInfo::class.java) }
        override val cpu: CpuInfo by lazy { gson.fromJson(json.getAsJsonObject("cpu"), CpuInfo::class.java) }
        override val idle: DeviceIdleState by lazy { gson.fromJson(json.getAsJsonObject("idle"), DeviceIdleState::class.java) }
        /**
         * When the key is absent, the value comes from the Unknown power saver state. screenOn
         * below likewise falls back to ScreenState.UNKNOWN.
         */
        override val powerSaverMode: Boolean by lazy { json.get("powerSaverMode")?.asBoolean ?: PowerSaverModeState.Unknown.isEnabled() }
        override val screenOn: Boolean by lazy { json.get("screenOn")?.asBoolean ?: ScreenState.UNKNOWN.isScreenOn() }
        override val orientation: Orientation by lazy {
            json.get("orientation")?.asInt?.let {
                Orientation.fromValue(it)
            } ?: Orientation.Unknown
        }
        override val hostAppActive: Boolean by lazy {
            json.get("hostAppActive")?.asBoolean ?: false
        }
        override val dataSaver: DataSaverStatus by lazy {
            json.get("dataSaver")?.asInt?.let {
                DataSaverStatus.fromValue(it)
            } ?: DataSaverStatus.Unknown
        }

    }
}
