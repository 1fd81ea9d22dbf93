/*
 * Converts one CpuCore to a flat JSON object and back, with the private CoreInfo reading every
 * field straight from the JSON object when it is constructed.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CpuCore
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CpuCoreSerializer : ItemSerializer<CpuCore> {

    companion object {
        private const val indexKey = "index"
        private const val minFreqKey = "freqMin"
        private const val maxFreqKey = "freqMax"
        private const val currentFreqKey = "freqCurrent"
        private const val tempKey = "temp"
    }

    /**
     * The element is cast to JsonObject, so a JSON value of any other kind throws
     * ClassCastException.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CpuCore? = json?.let { CoreInfo(it as JsonObject) }

    override fun serialize(
        cpuCore: CpuCore?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        cpuCore ?: return null

        return JsonObject().apply {
            addProperty(indexKey, cpuCore.index)
            addProperty(minFreqKey, cpuCore.minFreq)
            addProperty(maxFreqKey, cpuCore.maxFreq)
            addProperty(currentFreqKey, cpuCore.currentFreq)
            // The index and the three frequency ints are always written; temp appears only when it
            // is non-null.
            cpuCore.temp?.let { addProperty(tempKey, it) }
        }
    }

    private class CoreInfo(
        json: JsonObject
    ) : CpuCore {

        /**
         * Missing ints fall back to CpuCore.Default, e.g. JSON without freqMax yields
         * CpuCore.Default.maxFreq, while temp has no default and stays null, matching serialize.
         */
        override val index: Int = json.get(indexKey)?.asInt ?: CpuCore.Default.index
        override val minFreq: Int = json.get(minFreqKey)?.asInt ?: CpuCore.Default.minFreq
        override val maxFreq: Int = json.get(maxFreqKey)?.asInt ?: CpuCore.Default.maxFreq
        override val currentFreq: Int = json.get(currentFreqKey)?.asInt ?: CpuCore.Default.currentFreq
        override val temp: Int? = json.get(tempKey)?.asInt
    }
}
