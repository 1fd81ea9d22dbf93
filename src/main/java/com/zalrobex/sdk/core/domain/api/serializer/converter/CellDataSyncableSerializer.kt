/*
 * Turns a CellDataKpi into a JsonObject for syncing. EventualDatableKpiSerializer first builds a
 * base object, with its cell, location, service-state and wifi flags on for batch output and off
 * for array-event output. Fields are then added by serialization method: a full cell, signal,
 * location, service-state and wifi block for AsArrayEvents, and only timestamps and network and
 * coverage types for AsBatch. Counters, durations and ranges follow for every method. A Gson built
 * lazily from the location, per-radio identity and signal, and Cell classes serializes the nested
 * objects. The base serializer is held in the companion and its flags are changed on every call,
 * so all instances share that state.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import Rc.h_2
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.CellDataKpi
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.RssiRangeDefaults
import com.zalrobex.weplansdk.SerializationMethod
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CellDataSyncableSerializer : JsonSerializer<CellDataKpi> {

    companion object GsonHolder {

        /**
         * There is one instance for the whole class; configure overwrites its flags before each
         * use.
         */
        private val eventualSerializer = EventualDatableKpiSerializer()

        /**
         * Built once, on the first getGson call, from the class list below.
         */
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonFactory.create(
                listOf(
                    LocationReadable::class.java,
                    // Identity
                    CellType.NR.classes.identityClass,
                    // Signal Strength
                    CellType.NR.classes.signalClass,
                    // Identity
                    CellType.LTE.classes.identityClass,
                    // Signal Strength
                    CellType.LTE.classes.signalClass,
                    // Identity
                    CellType.WCDMA.classes.identityClass,
                    // Signal Strength
                    CellType.WCDMA.classes.signalClass,
                    // Identity
                    CellType.GSM.classes.identityClass,
                    // Signal Strength
                    CellType.GSM.classes.signalClass,
                    // Identity
                    CellType.CDMA.classes.identityClass,
                    // Signal Strength
                    CellType.CDMA.classes.signalClass,

                    Cell::class.java,
                )
            )
        }

        private fun getGson(): Gson {
            return gsonLazy.value
        }
    }

    override fun serialize(
        src: CellDataKpi?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? = serializeKpi(src, typeOfSrc, context)


    fun serializeKpi(l2: CellDataKpi?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {

        // A null KPI serializes to null.
        l2 ?: return null

        // The base result is cast to JsonObject, so the base serializer must return an object for
        // this to succeed.
        return (
                eventualSerializer.configure(l2.serializationMethod).serialize(l2, typeOfSrc, context)
                        as JsonObject
                ).apply {
                when (l2.serializationMethod) {
                    SerializationMethod.AsArrayEvents -> {
                        // A missing cellSdk falls back to Cell.UnknownCell, so the cell id, type,
                        // identity and signal fields are still written.
                        val cell = (l2.cellSdk ?: Cell.UnknownCell)
                        // CELL
                        addProperty("cellId", cell.cid)
                        // Identity and signal are serialized with the classes registered for the
                        // cell's type, so their JSON shape follows the cell's radio technology.
                        addProperty("type", cell.type.e())

                        // Identity
                        add(
                            "identity",
                            getGson().toJsonTree(cell.identity, cell.type.classes.identityClass)
                        )

                        // Signal Strength
                        add(
                            "signalStrength",
                            getGson().toJsonTree(cell.signal, cell.type.classes.signalClass)
                        )

                        // The cell timestamp is written only when it is positive; a zero date
                        // leaves the key out.
                        if (cell.date.millis > 0) {
                            addProperty("cellTimestamp", cell.date.millis)
                        }

                        l2.location?.also {
                            add(
                                "userLocation",
                                getGson().toJsonTree(it, LocationReadable::class.java)
                            )
                        }


                        // The secondary signal strength is serialized with the class returned by
                        // its a(), along with its own type.
                        cell.signalStrength?.also {
                            addProperty("secondaryType", it.type.e())
                            add(
                                "secondarySignalStrength",
                                getGson().toJsonTree(it, it.a())
                            )
                        }

                        // firstTimestamp comes from the KPI creation date, not from the cell date
                        // above.
                        addProperty("firstTimestamp", l2.creationDate.millis)
                        addProperty("aggregationTimestamp", l2.aggregationDate.millis)

                        l2.serviceState.apply {
                            addProperty("networkType", w().d())
                            addProperty("coverageType", o().d())
                            addProperty("voiceNetwork", k().d())
                            addProperty("voiceCoverage", h().d())
                            addProperty("dataNetwork", l().d())
                            addProperty("dataCoverage", e().d())
                            addProperty("dataRoaming", m().c())
                            addProperty("nrState", c().c())
                            addProperty("carrierAggregation", f())
                            addProperty("channel", i())
                            addProperty("duplexMode", p().b())
                            addProperty("nrFrequencyRange", y().b())
                        }



                        // Wifi fields are written only when wifiData is present and connection.d()
                        // returns true. The same check guards wifiPerformance and wifiRssiRange.
                        l2.wifiData?.takeIf {
                            l2.connection.d()
                        }?.also { w ->
                            addProperty("wifiRssi", w.b())
                            addProperty("wifiFrequency", w.c())
                            addProperty("wifiProvider", w.getWifiProviderName())
                            // An empty ASN is left out instead of being written as an empty
                            // string.
                            if (w.getWifiProviderAsn().isNotEmpty()) {
                                addProperty("wifiProviderAsn", w.getWifiProviderAsn())
                            }

                            w.l()?.takeIf {
                                l2.connection.d()
                            }?.also { lwp ->
                                val wifiPerformance = JsonObject().apply {
                                    addProperty("txBad", lwp.h())
                                    addProperty("txRetries", lwp.f())
                                    addProperty("txSuccess", lwp.a())
                                    addProperty("rxSuccess", lwp.c())
                                }
                                add("wifiPerformance", wifiPerformance)
                            }
                        }
                    }

                    // In batch mode the base serializer's cell, location, service-state and wifi
                    // flags are on. This branch adds only the timestamps and the network and
                    // coverage types.
                    SerializationMethod.AsBatch -> {
                        addProperty("creationTimestamp", l2.creationDate.millis)
                        addProperty("aggregationTimestamp", l2.aggregationDate.millis)
                        addProperty("networkType", l2.serviceState.w().d())
                        addProperty("coverageType", l2.serviceState.o().d())
                    }

                    // Unknown adds nothing specific to a method, but the common fields below are
                    // still written.
                    SerializationMethod.Unknown -> {}
                }


                // Complete
                addProperty("duration", l2.durationInMillis)
                // From here to the end, fields are written for every serialization method.
                addProperty("bytesIn", l2.bytesIn)
                addProperty("bytesOut", l2.bytesOut)
                addProperty("granularity", l2.granularityInMinutes)
                addProperty("reconnectionCounter", l2.cellReconnectionCounter)
                addProperty("appForegroundDuration", l2.appHostForegroundDurationInMillis)
                addProperty("appLaunches", l2.appHostLaunches)
                addProperty("idleStateLightDuration", l2.idleStateLightDurationMillis)
                addProperty("idleStateDeepDuration", l2.idleStateDeepDurationMillis)

                // The wifi range is dropped when it is null, when connection.d() is false, or when
                // isValidRange fails.
                l2.wifiRssiRange
                    ?.let {
                        if (!l2.connection.d()) {
                            null
                        } else {
                            it
                        }
                    }
                    ?.takeIf {
                        it.isValidRange()
                    }
                    ?.also { rssiRange ->
                        val range = JsonObject().apply {
                            addProperty("start", rssiRange.f())
                            addProperty("end", rssiRange.g())
                        }
                        add("wifiRssiRange", range)
                    }

                // cellDbmRange is never null here, so only the validity check decides whether it
                // is written.
                l2.cellDbmRange
                    .takeIf { it.isValidRange() }
                    ?.also { signalStrenghRange ->
                        val range = JsonObject().apply {
                            addProperty("start", signalStrenghRange.f())
                            addProperty("end", signalStrenghRange.g())
                        }
                        add("cellDbmRange", range)
                    }

                addProperty("isLatestCoverageOnCell", l2.isLatestCoverageOnCell)

                // Only the primary cell of the limited environment is written, serialized as a
                // Cell.
                l2.limitedCellEnvironment?.also {
                    add("limitedCoveragePrimaryCell", getGson().toJsonTree(it.primaryCell, Cell::class.java))
                }

            }
    }

    /**
     * Start (f) and end (g) must both differ from the defaults. If the default is (s, e), then the
     * range (s, x) is rejected even when x is not e.
     */
    private fun h_2.isValidRange(): Boolean {
        val default = RssiRangeDefaults.b()
        return this.f() != default.f() && this.g() != default.g()
    }

    /**
     * AsArrayEvents turns the four base sections off and AsBatch turns them on. Unknown returns
     * without changing the flags, so the previous call's values stay in effect.
     */
    private fun EventualDatableKpiSerializer.configure(
        serializationMethod: SerializationMethod
    ): EventualDatableKpiSerializer {
        val enabled = when(serializationMethod) {
            SerializationMethod.AsArrayEvents -> false
            SerializationMethod.AsBatch -> true
            SerializationMethod.Unknown -> return this
        }

        eventualSerializer.cellEnabled = enabled
        eventualSerializer.locationEnabled = enabled
        eventualSerializer.serviceStateEnabled = enabled
        eventualSerializer.wifiEnabled = enabled

        return this
    }
}
