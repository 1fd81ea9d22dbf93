/*
 * Converts NR cell identities to and from JSON objects. Serialization writes the scalar fields
 * unconditionally, adds bands and additionalPlmnList only when they are non-empty, and adds the
 * operator names only when they are non-null. Deserialization hands the object to
 * JsonNrCellIdentity, which reads most fields at construction and falls back to MAX_VALUE markers,
 * empty lists or null for anything absent. The list fields go through a shared Gson instance and
 * list TypeTokens held in the companion object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrBand
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class NrCellIdentitySerializer : ItemSerializer<NrCellIdentity> {

    companion object {
        /**
         * Built on first use and shared by every serializer instance and every JsonNrCellIdentity.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(emptyList())
        }

        /**
         * Captured TypeTokens give Gson the full generic list types, which a plain List class
         * literal would lose to erasure.
         */
        private val intListType: Type = object : TypeToken<List<Int>>() {}.type

        private val stringListType: Type = object : TypeToken<List<String>>() {}.type
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NrCellIdentity? {
        return json?.let { JsonNrCellIdentity(it as JsonObject) }
    }

    override fun serialize(
        src: NrCellIdentity?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            with(JsonObject()) {
                addProperty("source", it.source.value)
                addProperty("nci", it.nci())
                // The id is also written as text, so nci 12345 gives nciString "12345";
                // deserialization reads only the numeric nci.
                addProperty("nciString", it.nci().toString())
                addProperty("mcc", it.mcc)
                addProperty("mnc", it.mnc)
                addProperty("nrArfcn", it.nrArfcn())
                addProperty("pci", it.pci())
                addProperty("tac", it.tac())

                // Empty lists are left out, and the reader turns a missing key back into an empty
                // list, so the round trip keeps them equal.
                it.bands().run {
                    if (isNotEmpty()) {
                        add(
                            "bands", gson.toJsonTree(this, intListType)
                        )
                    }
                }

                it.additionalPlmnList().run {
                    if (isNotEmpty()) {
                        add(
                            "additionalPlmnList", gson.toJsonTree(this, stringListType)
                        )
                    }
                }

                it.operatorNameShort.run {
                    if(this != null) {
                        addProperty("operatorNameShort", this)
                    }
                }

                it.operatorNameLong.run {
                    if(this != null) {
                        addProperty("operatorNameLong", this)
                    }
                }

                this
            }
        }
    }

    class JsonNrCellIdentity(json: JsonObject): NrCellIdentity {
        /**
         * A missing source becomes CellSource.Unknown, and a present number is mapped by
         * CellSource.fromValue.
         */
        override val source: CellSource =
            json.get("source")?.asInt?.run { CellSource.fromValue(this) } ?: CellSource.Unknown

        override val mcc = json.get("mcc")?.asInt ?: Int.MAX_VALUE
        override val mnc = json.get("mnc")?.asInt ?: Int.MAX_VALUE

        /**
         * Unlike the neighbour wrappers, these fields are read when the object is constructed, so
         * a malformed value fails immediately; missing ones become Long.MAX_VALUE or
         * Int.MAX_VALUE.
         */
        private val nci: Long = json.get("nci")?.asLong ?: Long.MAX_VALUE
        private val nrArfcn: Int = json.get("nrArfcn")?.asInt ?: Int.MAX_VALUE
        private val pci: Int = json.get("pci")?.asInt ?: Int.MAX_VALUE
        private val tac: Int = json.get("tac")?.asInt ?: Int.MAX_VALUE
        override val operatorNameShort: String? = json.get("operatorNameShort")?.asString
        override val operatorNameLong: String? = json.get("operatorNameLong")?.asString

        /**
         * A present bands key must hold an array, or getAsJsonArray throws.
         */
        private val bands: List<Int> = if (json.has("bands")) {
            gson.fromJson(json.getAsJsonArray("bands"), intListType)
        } else emptyList()

        private val nrBands: List<NrBand> by lazy {
            bands.map { NrBand.fromValue(it) }.filter { it != NrBand.BAND_UNKNOWN }
        }

        private val additionalPlmnList: List<String> by lazy {
            if (json.has("additionalPlmnList")) {
                gson.fromJson<List<String>>(
                    json.getAsJsonArray("additionalPlmnList"),
                    stringListType
                )
            } else emptyList()
        }

        override fun pci(): Int = pci
        override fun bands(): List<Int> = bands
        override fun tac(): Int = tac
        override fun nrArfcn(): Int = nrArfcn
        override fun additionalPlmnList(): List<String> = additionalPlmnList


        override fun nci(): Long = nci
    }
}
