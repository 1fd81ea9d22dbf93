/*
 * Converts Cell objects to and from Gson JSON trees, where an integer type key selects the
 * concrete identity and signal classes for the nested objects. Deserialize rebuilds the identity,
 * the primary signal and the connection info, creates the cell with Cell.createCell and then
 * attaches an optional secondary signal. Serialize writes the same keys in mirror order. Both
 * directions share the private key constants and one lazily built Gson, so a key must change on
 * both sides together.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
internal class CellSerializer : ItemSerializer<Cell<CellIdentity, CellData>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Cell<CellIdentity, CellData>? {
        if (json == null) return null
        with(json as JsonObject) {
            // The type key is read without a null check, so it must be present; its value picks
            // the classes used below, e.g. CellType.LTE uses CellType.LTE.classes.
            val type: CellType = CellType.fromValue(get(typeKey).asInt)

            // UNKNOWN reuses the shared Cell.UnknownCell identity, while any other type needs an
            // identity object.
            val identity: CellIdentity = when (type) {
                CellType.UNKNOWN -> Cell.UnknownCell.identity
                else -> gson.fromJson(
                    get(identityKey).asJsonObject, type.classes.identityClass
                ) as CellIdentity
            }

            // The signal is optional for known types and always null for UNKNOWN, even if a
            // signalStrength key exists.
            val signal: CellData? = when (type) {
                CellType.UNKNOWN -> null
                else -> get(signalStrengthKey)?.asJsonObject?.let {
                    gson.fromJson(
                        it, type.classes.signalClass
                    ) as CellData
                }
            }

            // A missing timestamp becomes WeplanDate(0L) and a missing status becomes
            // ConnectionStatus.Unknown, matching what serialize leaves out.
            val cellInfo = ConnectionInfo(
                date = get(timestampKey)?.let { WeplanDate(it.asLong) } ?: WeplanDate(0L),
                connectionStatus = get(connectionStatusKey)?.asInt?.let { ConnectionStatus.fromValue(it) }
                    ?: ConnectionStatus.Unknown
            )

            val cell = Cell.createCell(identity, signal, cellInfo) as Cell<CellIdentity, CellData>

            get(secondaryTypeKey)?.asInt?.let { CellType.fromValue(it) }
                ?.takeIf { it != CellType.UNKNOWN }?.let { cellType ->
                    get(secondarySignalStrengthKey)?.asJsonObject?.let {
                        // The secondary signal is attached only if secondaryType is present and
                        // not UNKNOWN and secondarySignalStrength exists; it is parsed with the
                        // secondary type's signal class, not the primary type's.
                        cell.setSignalStrength(gson.fromJson(
                            it, cellType.classes.signalClass
                        ) as CellData)
                    }
                }

            return cell
        }
    }

    override fun serialize(
        src: Cell<CellIdentity, CellData>?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(typeKey, it.type.value)

                with(it.getConnection()) {
                    // Connection fields are skipped when isUnknown() is true, and a date with
                    // millis of 0 or less writes no timestamp, which reads back as WeplanDate(0L).
                    if (!isUnknown()) {
                        if (date.millis > 0L) {
                            addProperty(timestampKey, date.millis)
                        }
                        addProperty(connectionStatusKey, connectionStatus.value)
                    }
                }

                if (it.type != CellType.UNKNOWN) {
                    // Identity and signal are serialized with the runtime class from clazz rather
                    // than the declared interface type, so Gson sees the concrete class.
                    add(identityKey, gson.toJsonTree(
                        it.identity, it.identity.clazz
                    ))
                    it.signal?.let { signalStrength ->
                        add(signalStrengthKey, gson.toJsonTree(signalStrength, signalStrength.clazz))
                    }
                }

                // A secondary signal of type UNKNOWN is dropped; otherwise its type and body are
                // written together.
                it.getSignalStrength()?.takeIf { cellSignalStrength ->
                    cellSignalStrength.type != CellType.UNKNOWN
                }?.let { cellSignal ->
                    addProperty(secondaryTypeKey, cellSignal.type.value)
                    add(secondarySignalStrengthKey, gson.toJsonTree(
                        cellSignal, cellSignal.clazz
                    ))
                }
            }
        }
    }

    companion object {
        private const val timestampKey = "timestamp"
        private const val typeKey = "type"
        private const val identityKey = "identity"
        private const val signalStrengthKey = "signalStrength"
        private const val connectionStatusKey = "connectionStatus"
        private const val secondaryTypeKey = "secondaryType"
        private const val secondarySignalStrengthKey = "secondarySignalStrength"

        /**
         * Built once on first use from the identity and signal classes of the five concrete cell
         * types; UNKNOWN never reaches it in either direction.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    CellType.NR.classes.identityClass,
                    CellType.NR.classes.signalClass,
                    CellType.LTE.classes.identityClass,
                    CellType.LTE.classes.signalClass,
                    CellType.WCDMA.classes.identityClass,
                    CellType.WCDMA.classes.signalClass,
                    CellType.GSM.classes.identityClass,
                    CellType.GSM.classes.signalClass,
                    CellType.CDMA.classes.identityClass,
                    CellType.CDMA.classes.signalClass
                )
            )
        }
    }

    private class ConnectionInfo(
        override val date: WeplanDate,
        override val connectionStatus: ConnectionStatus
    ) : CellConnectionInfo {
        /**
         * This is derived, and true only for PrimaryServing or SecondaryServing.
         */
        override val isRegistered: Boolean get() = connectionStatus == ConnectionStatus.PrimaryServing || connectionStatus == ConnectionStatus.SecondaryServing
    }

}
