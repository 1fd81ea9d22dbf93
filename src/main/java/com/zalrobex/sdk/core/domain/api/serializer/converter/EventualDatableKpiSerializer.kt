/*
 * Converts EventualDatableKpi values to Gson JSON trees and back. Serializing starts from the
 * object produced by DatableKpiSerializer, then adds the trigger, cell, location, wifi, network,
 * call and status fields under configurable keys, each optional section gated by an enable flag.
 * Deserializing wraps the JsonObject in DeserializedKpi, which reads each field once at
 * construction, using fixed key names, and falls back to an Empty or UNKNOWN value when a key is
 * absent. Nested objects go through one lazily built Gson shared by all instances.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.EventTrigger
import com.zalrobex.weplansdk.EventualDatableKpi
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LimitedCellEnvironment
import com.zalrobex.weplansdk.Mobility
import com.zalrobex.weplansdk.NetworkType
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.ServiceState2
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The key parameters only affect what serialize writes; DeserializedKpi reads literal names, so a
 * changed key is written under the new name but not read back by deserialize.
 */
class EventualDatableKpiSerializer(
    private val locationKey: String = "location",
    private val cellKey: String = "cellData",
    private val cellFallbackKey: String = "cellFallback",
    private val secondaryCellsKey: String = "secondaryCellDataList",
    private val wifiKey: String = "wifiData",
    private val connectionKey: String = "connectionType",
    private val screenKey: String = "screenStatus",
    private val callStatusKey: String = "callStatus",
    private val callTypeKey: String = "callType",
    private val dataConnectivityKey: String = "dataConnectivity",
    private val deviceKey: String = "device",
    private val serviceStateKey: String = "serviceState",
    private val processStatusKey: String = "processInfo",
    private val eventTriggerKey: String = "eventTrigger",
    private val isDataSubscriptionKey: String = "isDataSubscription",
    var mobilityKey: String = "mobility",
    cellEnabled: Boolean = true,
    locationEnabled: Boolean = true,
    screenEnabled: Boolean = true,
    serviceStateEnabled: Boolean = true,
    wifiEnabled: Boolean = true,
    dataConnectivityEnabled: Boolean = true,
    processStatusEnabled: Boolean = true,
    deviceEnabled: Boolean = true,
    mobilityEnabled: Boolean = true
) : ItemSerializer<EventualDatableKpi> {

    /**
     * These flags are read on every serialize call, so changing one affects later output of the
     * same instance without rebuilding it.
     */
    var isCellEnabled: Boolean = cellEnabled
    var isLocationEnabled: Boolean = locationEnabled
    var isScreenEnabled: Boolean = screenEnabled
    var isServiceStateEnabled: Boolean = serviceStateEnabled
    var isWifiEnabled: Boolean = wifiEnabled
    var isDataConnectivityEnabled: Boolean = dataConnectivityEnabled
    var isProcessStatusEnabled: Boolean = processStatusEnabled
    /**
     * Unlike the other flags this one is a val, fixed by the constructor argument for the life of
     * the instance.
     */
    val isDeviceEnabled: Boolean = deviceEnabled
    var isMobilityEnabled: Boolean = mobilityEnabled

    /**
     * Builds every field eagerly from the JsonObject in the constructor; later edits to that
     * JsonObject do not change an already built instance.
     */
    class DeserializedKpi(json: JsonObject): EventualDatableKpi {

        /**
         * A missing timestamp becomes 0 and a missing timezone an empty string, so the resulting
         * WeplanDate is built from those defaults rather than failing.
         */
        private val timestamp: Long = json.get("timestamp")?.asLong ?: 0L
        private val timeZone: String = json.get("timezone")?.asString ?: ""

        override val date: WeplanDate = WeplanDate(timestamp, timeZone)
        /**
         * The trigger is stored by name, so an absent key yields the trigger of
         * EventualDatableKpi.Empty.
         */
        override val trigger: EventTrigger = json.get("eventTrigger")?.asString?.let {
            EventTrigger.fromName(it)
        } ?: EventualDatableKpi.Empty.trigger

        override val location: LocationReadable? = json.get("location")?.asJsonObject?.let {
            gson.fromJson(it, LocationReadable::class.java)
        }

        private val primaryCell: Cell<CellIdentity2, CellData>? = json.get("cellData")?.asJsonObject?.let {
            // The cast is unchecked: Gson only knows the raw Cell class here, and the type
            // arguments are asserted, not verified.
            gson.fromJson(it, Cell::class.java) as Cell<CellIdentity2, CellData>
        }

        private val fallbackCell: Cell<CellIdentity2, CellData>? = json.get("cellFallback")?.asJsonObject?.let {
            gson.fromJson(it, Cell::class.java) as Cell<CellIdentity2, CellData>
        }

        /**
         * cellListType carries the full generic list type so Gson can rebuild the element type; an
         * absent array yields an empty list, never null.
         */
        private val secondaryCells: List<Cell<CellIdentity2, CellData>> = json.get("secondaryCellDataList")?.asJsonArray?.let {
            gson.fromJson<List<Cell<CellIdentity2, CellData>>>(it, cellListType)
        } ?: emptyList()

        /**
         * Returns null whenever no primary cell was stored, even if fallback or secondary cells
         * were present; each access builds a new wrapper object.
         */
        override val cellEnvironment: LimitedCellEnvironment?
            get() = primaryCell?.let { primary ->
                object : LimitedCellEnvironment {
                    override val primaryCell: Cell<CellIdentity2, CellData> = primary
                    override val primaryFallbackCell: Cell<CellIdentity2, CellData>?
                        get() = fallbackCell
                    override val secondaryCellList: List<Cell<CellIdentity2, CellData>>
                        get() = secondaryCells
                    // Neighbour cells are never written by serialize, so they are always empty
                    // after a round trip.
                    override val neighbourCellList: List<Cell<CellIdentity2, CellData>>
                        get() = emptyList()
                }
            }

        override val wifiData: WifiData? = json.get("wifiData")?.asJsonObject?.let {
            gson.fromJson(it, WifiData::class.java)
        }

        /**
         * Enum-like fields are stored as ints; a missing key maps to UNKNOWN, None or Unknown
         * depending on the type.
         */
        override val connection: NetworkType = json.get("connectionType")?.asInt?.let {
            NetworkType.fromValue(it)
        } ?: NetworkType.UNKNOWN

        override val dataConnectivity: DataConnectivityInfo = json.get("dataConnectivity")?.asJsonObject?.let {
            gson.fromJson(it, DataConnectivityInfo::class.java)
        } ?: DataConnectivityInfo.Empty

        override val deviceSnapshot: DeviceSnapshot = json.get("device")?.asJsonObject?.let {
            gson.fromJson(it, DeviceSnapshot::class.java)
        } ?: DeviceSnapshot.Empty

        override val serviceState: ServiceState2 = json.get("serviceState")?.asJsonObject?.let {
            gson.fromJson(it, ServiceState2::class.java)
        } ?: ServiceState2.Empty

        override val screenState: ScreenState = json.get("screenStatus")?.asInt?.let {
            ScreenState.fromValue(it)
        } ?: ScreenState.UNKNOWN

        override val mobility: Mobility = json.get("mobility")?.asInt?.let {
            Mobility.fromValue(it)
        } ?: Mobility.UNKNOWN

        override val callStatus: CallStatus = json.get("callStatus")?.asInt?.let {
            CallStatus.fromValue(it)
        } ?: CallStatus.Unknown

        override val callType: CallType = json.get("callType")?.asInt?.let {
            CallType.fromValue(it)
        } ?: CallType.None

        override val processStatusInfo: ProcessStatusInfo = json.get("processInfo")?.asJsonObject?.let {
            gson.fromJson(it, ProcessStatusInfo::class.java)
        } ?: ProcessStatusInfo.Empty

        /**
         * SimConnectionStatus is not part of the JSON, so it always reads as Empty.
         */
        override val simConnectionStatus: SimConnectionStatus
            get() = SimConnectionStatus.Empty
        override val isDataSubscription: Boolean = json.get("isDataSubscription")?.asBoolean ?: false

    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): EventualDatableKpi? {
        // A null element yields null; a non-null element that is not a JsonObject fails at the
        // cast below.
        if (json == null) return null
        return DeserializedKpi(json as JsonObject)
    }

    override fun serialize(
        src: EventualDatableKpi?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) return null

        // Builds on the base datable fields and then adds the remaining fields into the same
        // object, so a key used by both is overwritten by the later add.
        val json = datableSerializer.toJsonObject(src, type, context) as JsonObject

        json.addProperty(eventTriggerKey, src.trigger.value)

        // Only the primary cell is gated by isCellEnabled; the fallback and secondary cells are
        // written whenever present and non-empty.
        src.cellEnvironment?.let { cellEnvironment ->

            if(isCellEnabled) {
                json.add(cellKey, gson.toJsonTree(cellEnvironment.primaryCell, Cell::class.java))
            }

            cellEnvironment.primaryFallbackCell?.let {
                json.add(cellFallbackKey, gson.toJsonTree(it, Cell::class.java))
            }

            val secondaryCellList = cellEnvironment.secondaryCellList
            // An empty secondary list is omitted, which deserializes back to an empty list.
            if (secondaryCellList.isNotEmpty()) {
                json.add(
                    secondaryCellsKey,
                    gson.toJsonTree(secondaryCellList, cellListType)
                )
            }
        }

        if (isLocationEnabled) {
            src.location?.let { locationReadable ->
                json.add(locationKey, gson.toJsonTree(locationReadable, LocationReadable::class.java))
            }
        }

        if (isWifiEnabled) {
            src.wifiData?.let { wifiData ->
                json.add(wifiKey, gson.toJsonTree(wifiData, WifiData::class.java))
            }
        }

        // Connection, call status, call type and the data subscription flag have no enable flag
        // and are written on every call.
        json.addProperty(connectionKey, src.connection.value)

        if (isScreenEnabled) {
            json.addProperty(screenKey, src.screenState.value)
        }

        if (isMobilityEnabled) {
            json.addProperty(mobilityKey, src.mobility.value)
        }

        json.addProperty(callStatusKey, src.callStatus.value)
        json.addProperty(callTypeKey, src.callType.value)
        json.addProperty(isDataSubscriptionKey, src.isDataSubscription)

        if (isDataConnectivityEnabled) {
            val dataConnectivity = src.dataConnectivity
            // Empty sections are skipped, and the reader maps an absent key back to the matching
            // Empty value, so the round trip keeps it empty.
            if (!dataConnectivity.isEmpty()) {
                json.add(
                    dataConnectivityKey,
                    gson
                        .toJsonTree(dataConnectivity, DataConnectivityInfo::class.java)
                )
            }
        }

        if (isDeviceEnabled) {
            val deviceSnapshot = src.deviceSnapshot
            if (!deviceSnapshot.isEmpty()) {
                json.add(
                    deviceKey,
                    gson.toJsonTree(deviceSnapshot, DeviceSnapshot::class.java)
                )
            }
        }

        if (isServiceStateEnabled) {
            val serviceState = src.serviceState
            if (!serviceState.isEmpty()) {
                json.add(
                    serviceStateKey,
                    gson.toJsonTree(serviceState, ServiceState2::class.java)
                )
            }
        }

        if (isProcessStatusEnabled) {
            val processStatusInfo = src.processStatusInfo
            if (!processStatusInfo.isEmpty()) {
                json.add(
                    processStatusKey,
                    gson.toJsonTree(processStatusInfo, ProcessStatusInfo::class.java)
                )
            }
        }

        // Returns the same JsonObject produced by the base serializer, now holding the added
        // fields.
        return json
    }

    companion object {

        /**
         * One base serializer is shared by every instance and call.
         */
        private val datableSerializer = DatableKpiSerializer()
        /**
         * Built once, because the anonymous TypeToken subclass is what preserves the generic list
         * type at runtime.
         */
        private val cellListType = object : TypeToken<List<Cell<CellIdentity2, CellData>>>() {}.type

        /**
         * Created on first use and then shared; it is given the nested classes that these methods
         * serialize and deserialize.
         */
        private val gson: Gson by lazy {
            GsonFactory.createGson(
                listOf(
                    LocationReadable::class.java,
                    Cell::class.java,
                    WifiData::class.java,
                    DataConnectivityInfo::class.java,
                    DeviceSnapshot::class.java,
                    ServiceState2::class.java,
                    ProcessStatusInfo::class.java,
                )
            )
        }
    }
}
