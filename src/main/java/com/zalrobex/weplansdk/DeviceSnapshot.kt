/*
 * Describes the device state kept with a KPI and moves it to and from JSON through one lazily
 * built serializer. Emptiness is judged by the timestamp alone: a snapshot at epoch is empty
 * whatever else it holds. Unknown is such a snapshot, with each part set to its own default. The
 * enums below turn stored platform codes back into states and fall back to Unknown for codes they
 * don't list.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** The device's state when a KPI was taken: memory, storage, battery, cpu, idle and power modes, screen and orientation. */
interface DeviceSnapshot {
    val timestamp: WeplanDate
    val deviceUpMillis: Long
    val memory: MemoryInfo
    val storage: StorageInfo
    val batteryInfo: BatteryInfo
    val cpu: CpuInfo
    val idle: DeviceIdleState
    val powerSaverMode: Boolean
    val screenOn: Boolean
    val orientation: Orientation
    val hostAppActive: Boolean
    val dataSaver: DataSaverStatus

    /** True for a snapshot never taken (epoch timestamp). */
    fun isEmpty(): Boolean = timestamp.millis == 0L

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<DeviceSnapshot> by lazy { GsonFactory.serializer(DeviceSnapshot::class.java) }

        fun deserialize(text: String): DeviceSnapshot? = serializer.deserialize(text)

        /** No snapshot taken: epoch, and every part unknown or empty. */
        val Unknown: DeviceSnapshot = object : DeviceSnapshot {
            override val timestamp: WeplanDate = WeplanDate(0L)
            override val deviceUpMillis: Long = 0L
            override val memory: MemoryInfo = MemoryInfo.Defaults
            override val storage: StorageInfo = StorageInfo.Default
            // BatteryInfo is PowerInfo under another name, so this is an anonymous PowerInfo.
            override val batteryInfo: BatteryInfo = object : BatteryInfo {
                override val chargeCounter: Int = 0
                override val currentNow: Int = 0
                override val currentAverage: Int = 0
                override val capacity: Int = 0
                override val energyCounter: Long = 0L
                override val batteryStatus: BatteryStatus = BatteryStatus.UNKNOWN
            }
            // Only coreList and coreCount are set; usage, temperature and frequency bounds come
            // from CpuInfo's defaults of 0.0 and null.
            override val cpu: CpuInfo = object : CpuInfo {
                override val coreList: List<CpuCore> = emptyList()
                override val coreCount: Int = 0
            }
            override val idle: DeviceIdleState = DeviceIdleState.Defaults
            // PowerSaverModeState.Unknown.isEnabled() is false, so the placeholder reports power
            // saver off.
            override val powerSaverMode: Boolean = PowerSaverModeState.Unknown.isEnabled()
            override val screenOn: Boolean = ScreenState.UNKNOWN.isScreenOn()
            override val orientation: Orientation = Orientation.Unknown
            override val hostAppActive: Boolean = false
            override val dataSaver: DataSaverStatus = DataSaverStatus.Unknown
        }
    }
}

/** The battery's charge, current and status. */
typealias BatteryInfo = PowerInfo

/** The screen orientation, by android.content.res.Configuration.ORIENTATION_* value. */
enum class Orientation(val value: Int) {
    /**
     * Orientation codes; fromValue(3), like any other unlisted code, gives Unknown.
     */
    Unknown(0), Portrait(1), Landscape(2);

    companion object {
        fun fromValue(value: Int): Orientation = values().firstOrNull { it.value == value } ?: Unknown
    }
}

/** The data saver state, by android.net.ConnectivityManager.RESTRICT_BACKGROUND_STATUS_* value. */
enum class DataSaverStatus(val value: Int) {
    /**
     * Data saver codes 0 to 3; unlisted codes give Unknown.
     */
    Unknown(0), Disabled(1), Whitelisted(2), Enabled(3);

    companion object {
        fun fromValue(value: Int): DataSaverStatus = values().firstOrNull { it.value == value } ?: Unknown
    }
}

/** Whether the power saver mode is on. */
enum class PowerSaverModeState(private val enabled: Boolean) {
    /**
     * Unknown and Disabled both report false, so isEnabled can't tell an unread state from power
     * saver off.
     */
    Unknown(false), Disabled(false), Enabled(true);

    fun isEnabled(): Boolean = enabled
}
