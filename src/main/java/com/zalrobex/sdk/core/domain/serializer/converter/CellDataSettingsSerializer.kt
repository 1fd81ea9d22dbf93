/*
 * Converts a set of signal-strength range tables, one per radio technology, to and from JSON. Each
 * table is a list of IntRange values. It is written as a flat, sorted list of integer boundaries
 * under its own key, and read back by passing that list to DbmRanges.fromElements. Reading is done
 * by JsonRssiRangeDefaults, which parses every key when it is constructed. Both directions share
 * one plain Gson instance and one list type, held in the companion object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings.DbmRanges
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.RssiRangeDefaults
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class CellDataSettingsSerializer : ItemSerializer<RssiRangeDefaults> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): RssiRangeDefaults? {
        // A null element gives null, while a non-object element makes the cast throw
        // ClassCastException.
        return json?.run { (this as JsonObject).toRssiDefaults() }
    }

    override fun serialize(
        src: RssiRangeDefaults?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // With a null src the result is an empty object, not null, so on reading every key is
        // absent and each field takes its fallback.
        val jsonObject = JsonObject()
            src?.run {
                jsonObject.add("nrDbmRanges", gsonLazy.value.toJsonTree(nrDbmRanges.extractValues(), intListType))
                jsonObject.add("lteDbmRanges", gsonLazy.value.toJsonTree(lteDbmRanges.extractValues(), intListType))
                jsonObject.add("wcdmaRscpRanges", gsonLazy.value.toJsonTree(wcdmaRscpRanges.extractValues(), intListType))
                jsonObject.add("wcdmaRssiRanges", gsonLazy.value.toJsonTree(wcdmaRssiRanges.extractValues(), intListType))
                jsonObject.add("gsmDbmRanges", gsonLazy.value.toJsonTree(gsmDbmRanges.extractValues(), intListType))
                jsonObject.add("cdmaDbmRanges", gsonLazy.value.toJsonTree(cdmaDbmRanges.extractValues(), intListType))
                jsonObject.add("wifiRssiRanges", gsonLazy.value.toJsonTree(wifiRssiRanges.extractValues(), intListType))
            }

        return jsonObject
    }

    private fun JsonObject.toRssiDefaults() = JsonRssiRangeDefaults(this)

    class JsonRssiRangeDefaults(json: JsonObject) : RssiRangeDefaults {
        // Every field follows the same path. A missing key falls back to the no-argument
        // DbmRanges(). A present key must hold an array of integers, since asJsonArray throws
        // IllegalStateException for any other element.
        override val nrDbmRanges: DbmRanges = json.get("nrDbmRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()

        override val lteDbmRanges: DbmRanges = json.get("lteDbmRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()

        override val wcdmaRscpRanges: DbmRanges = json.get("wcdmaRscpRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()

        override val wcdmaRssiRanges: DbmRanges = json.get("wcdmaRssiRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()

        override val gsmDbmRanges: DbmRanges = json.get("gsmDbmRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges ()

        override val cdmaDbmRanges: DbmRanges = json.get("cdmaDbmRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()

        override val wifiRssiRanges: DbmRanges = json.get("wifiRssiRanges")
            ?.asJsonArray
            ?.let { gsonLazy.value.fromJson<List<Int>>(it, intListType) }
            ?.let { DbmRanges.fromElements(it) }
            ?: DbmRanges()
    }

    /**
     * Turns ranges into boundaries: the start of each range plus the largest inclusive end, sorted
     * ascending. For -120..-100 and -100..-90, the starts give -120 and -100, and the maximum end
     * adds -90, so the result is [-120, -100, -90]. An empty list gives an empty list, because
     * maxOfOrNull returns null and nothing is added.
     */
    private fun List<IntRange>.extractValues(): List<Int> {
        return map { it.start }.toMutableList().apply {
            this@extractValues.maxOfOrNull { it.endInclusive }?.let {
                add(it)
            }
        }.sorted()
    }

    companion object {
        /**
         * Created on first use and shared by serialize and by every JsonRssiRangeDefaults.
         */
        private val gsonLazy = lazy { GsonBuilder().create() }
        /**
         * Keeps the List<Int> element type at runtime, which a plain List class would lose to
         * erasure when Gson converts the boundaries.
         */
        private val intListType = object : TypeToken<List<Int>>(){}.type
    }
}
