/*
 * Converts an LTE cell identity to and from a Gson JsonObject, using Int.MAX_VALUE to mark an
 * unknown number. serialize always writes source, mcc and mnc, writes the cell-level numbers only
 * when ci is known, and gates earfcn and bandwidth on the running OS version. JsonLteCellIdentity
 * reads the object back, turning each missing number into Int.MAX_VALUE and missing bands into an
 * empty list. The bands list goes through a shared, lazily built Gson instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

internal class LteCellIdentitySerializer : ItemSerializer<LteCellIdentity> {

    class JsonLteCellIdentity(json: JsonObject) : LteCellIdentity {
        override val source: CellSource = (json["source"]?.asInt?.let { CellSource.fromValue(it) }
            ?: CellSource.Unknown)
        /**
         * Absent numbers become Int.MAX_VALUE, the same marker serialize compares ci against.
         */
        override val ci: Int = json["ci"]?.asInt ?: Int.MAX_VALUE
        override val mcc: Int = json["mcc"]?.asInt ?: Int.MAX_VALUE
        override val mnc: Int = json["mnc"]?.asInt ?: Int.MAX_VALUE
        override val pci: Int = json["pci"]?.asInt ?: Int.MAX_VALUE
        override val tac: Int = json["tac"]?.asInt ?: Int.MAX_VALUE
        override val earfcn: Int = json["earfcn"]?.asInt ?: Int.MAX_VALUE
        override val bandwidth: Int = json["bandwidth"]?.asInt ?: Int.MAX_VALUE
        override val operatorNameShort: String? = json["operatorNameShort"]?.asString
        override val operatorNameLong: String? = json["operatorNameLong"]?.asString
        /**
         * Decoded with the shared gson as List<Int>. A missing key gives an empty list, which
         * matches serialize skipping an empty list.
         */
        override val bands: List<Int> = if (json.has("bands")) {
            gson.fromJson(json.getAsJsonArray("bands"), intListType)
        } else {
            listOf()
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LteCellIdentity {
        return JsonLteCellIdentity(json as JsonObject)
    }

    override fun serialize(
        src: LteCellIdentity?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // A null identity serializes to null.
        return src?.let { cellIdentity ->
            JsonObject().apply {
                addProperty("source", cellIdentity.source.value)
                addProperty("mcc", cellIdentity.mcc)
                addProperty("mnc", cellIdentity.mnc)

                // When ci equals Int.MAX_VALUE, pci, tac, earfcn, bandwidth and bands are skipped
                // as well. For example, ci MAX_VALUE with pci 5 writes no pci, and reading it back
                // gives pci Int.MAX_VALUE.
                if (cellIdentity.ci < Int.MAX_VALUE) {
                    addProperty("ci", cellIdentity.ci)
                    addProperty("pci", cellIdentity.pci)
                    addProperty("tac", cellIdentity.tac)

                    // These checks use the OS of the device doing the serializing, so on an older
                    // device earfcn or bandwidth is left out and reads back as Int.MAX_VALUE.
                    if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                        addProperty("earfcn", cellIdentity.earfcn)
                    }

                    if (OSVersionUtils.isGreaterOrEqualThanPie()) {
                        addProperty("bandwidth", cellIdentity.bandwidth)
                    }
                    val numbers = cellIdentity.bands
                    if (numbers.isNotEmpty()) {
                        add("bands", gson.toJsonTree(numbers, intListType))
                    }
                }

                cellIdentity.operatorNameShort?.let {
                    addProperty("operatorNameShort", it)
                }

                cellIdentity.operatorNameLong?.let {
                    addProperty("operatorNameLong", it)
                }
            }
        }
    }

    /**
     * gson is built on first use by GsonFactory.create(emptyList()) and then reused by every call
     * in both directions. intListType carries the generic List<Int> type Gson needs for the bands
     * conversion.
     */
    companion object {
        private val intListType = object : TypeToken<List<Int>>() {}.type

        private val gsonLazy = lazy { GsonFactory.create(emptyList()) }

        private val gson: Gson
            get() = gsonLazy.value
    }
}
