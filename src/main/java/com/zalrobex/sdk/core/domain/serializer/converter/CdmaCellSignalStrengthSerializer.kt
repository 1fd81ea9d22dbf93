/*
 * Converts a CdmaSignalStrength to and from a JsonObject. serialize first lets
 * CellSignalStrengthSerializer write the fields shared by all signal strengths, then adds each
 * CDMA and EVDO value that is not Int.MAX_VALUE. JsonCdmaSignalStrength reads these keys back,
 * using the shared key names for the common fields, and maps each missing key to a fixed default.
 * Both methods take non-null arguments.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CdmaSignalStrength
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CdmaCellSignalStrengthSerializer: ItemSerializer<CdmaSignalStrength> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CdmaSignalStrength {
        // A non-object element makes the cast throw ClassCastException.
        return JsonCdmaSignalStrength(json as JsonObject)
    }

    /**
     * Writing starts from the object the base serializer returns, so the CDMA keys sit beside the
     * common keys in one flat object rather than in a nested one.
     */
    override fun serialize(src: CdmaSignalStrength, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {

        // serialize is assumed to return a JsonObject; any other element makes this cast
        // throw.
        return (CellSignalStrengthSerializer().serialize(src, typeOfSrc, context) as JsonObject).apply {
            // Int.MAX_VALUE marks an unavailable value, and skipping it leaves the key absent. For
            // example, cdmaDbm -95 is written as "cdmadbm": -95, while Int.MAX_VALUE writes
            // nothing and reads back as Int.MAX_VALUE.
            if (src.cdmaDbm != Int.MAX_VALUE) {
                addProperty(KeyNames.cdmaDbm, src.cdmaDbm)
            }

            if (src.cdmaEcio != Int.MAX_VALUE) {
                addProperty(KeyNames.cdmaEcio, src.cdmaEcio)
            }

            if (src.cdmaLevel != Int.MAX_VALUE) {
                addProperty(KeyNames.cdmaLevel, src.cdmaLevel)
            }

            if (src.evdoDbm != Int.MAX_VALUE) {
                addProperty(KeyNames.evdoDbm, src.evdoDbm)
            }

            if (src.evdoEcio != Int.MAX_VALUE) {
                addProperty(KeyNames.evdoEcio, src.evdoEcio)
            }

            if (src.evdoLevel != Int.MAX_VALUE) {
                addProperty(KeyNames.evdoLevel, src.evdoLevel)
            }

            if (src.evdoSnr != Int.MAX_VALUE) {
                addProperty(KeyNames.evdoSnr, src.evdoSnr)
            }
        }
    }

    private class JsonCdmaSignalStrength(jsonObject: JsonObject): CdmaSignalStrength {

        /**
         * A missing source key reads as CellSource.Unknown.
         */
        override val source: CellSource =
            jsonObject[KeyNames.source]?.asInt?.run { CellSource.fromValue(this) } ?: CellSource.Unknown
        /**
         * Each property is computed once in the constructor from has() and get(), and the
         * JsonObject is not kept afterwards.
         */
        override val cdmaDbm: Int = if (jsonObject.has(KeyNames.cdmaDbm)) {
            jsonObject[KeyNames.cdmaDbm].asInt
        } else {
            Int.MAX_VALUE
        }

        override val cdmaEcio: Int = if (jsonObject.has(KeyNames.cdmaEcio)) {
            jsonObject[KeyNames.cdmaEcio].asInt
        } else {
            Int.MAX_VALUE
        }

        override val cdmaLevel: Int = if (jsonObject.has(KeyNames.cdmaLevel)) {
            jsonObject[KeyNames.cdmaLevel].asInt
        } else {
            Int.MAX_VALUE
        }

        override val evdoDbm: Int = if (jsonObject.has(KeyNames.evdoDbm)) {
            jsonObject[KeyNames.evdoDbm].asInt
        } else {
            Int.MAX_VALUE
        }

        override val evdoEcio: Int = if (jsonObject.has(KeyNames.evdoEcio)) {
            jsonObject[KeyNames.evdoEcio].asInt
        } else {
            Int.MAX_VALUE
        }

        override val evdoLevel: Int = if (jsonObject.has(KeyNames.evdoLevel)) {
            jsonObject[KeyNames.evdoLevel].asInt
        } else {
            0
        }

        override val evdoSnr: Int = if (jsonObject.has(KeyNames.evdoSnr)) {
            jsonObject[KeyNames.evdoSnr].asInt
        } else {
            Int.MAX_VALUE
        }

        /**
         * The common keys come from CellSignalStrengthSerializer.KeyNames so they match what
         * serialize writes.
         */
        override val dbm: Int = if (jsonObject.has(CellSignalStrengthSerializer.KeyNames.dbmKey)) {
            jsonObject[CellSignalStrengthSerializer.KeyNames.dbmKey].asInt
        } else {
            Int.MAX_VALUE
        }

        /**
         * A missing asuLevel key reads as 99, and a missing dbm key reads as Int.MAX_VALUE.
         */
        override val asuLevel: Int = if (jsonObject.has(CellSignalStrengthSerializer.KeyNames.asuLevelKey)) {
            jsonObject[CellSignalStrengthSerializer.KeyNames.asuLevelKey].asInt
        } else {
            99
        }

        private val level: Int = if (jsonObject.has(CellSignalStrengthSerializer.KeyNames.levelKey)) {
            jsonObject[CellSignalStrengthSerializer.KeyNames.levelKey].asInt
        } else {
            0
        }
    }

    /**
     * Each name here is both the key serialize writes and the key JsonCdmaSignalStrength reads.
     * After a change, objects written under the old name would read back as defaults.
     */
    private companion object KeyNames {

        // Common
        const val source = "source"

        // CDMA
        const val cdmaDbm = "cdmadbm"
        const val cdmaEcio = "cdmaEcio"
        const val cdmaLevel = "cdmaLevel"
        const val evdoDbm = "evdoDbm"
        const val evdoEcio = "evdoEcio"
        const val evdoLevel = "evdoLevel"
        const val evdoSnr = "evdoSnr"
    }
}
