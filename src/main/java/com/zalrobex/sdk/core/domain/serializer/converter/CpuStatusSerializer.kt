/*
 * Converts CpuInfo to JSON and back. Serialize writes the core count, writes the core list through
 * a Gson created for CpuCore, and adds the overall usage, temperature and frequency bounds only
 * when they are present or can be rounded. Deserialize restores only the core list and the core
 * count, through CpuStatus. The overall, temp and frequency keys are internal, so other code in
 * the module can share them.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CpuCore
import com.zalrobex.weplansdk.CpuInfo
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

internal class CpuStatusSerializer : ItemSerializer<CpuInfo> {

    companion object {
        private val coreListType: Type = object : TypeToken<List<CpuCore>>() {}.type

        private const val coreListKey = "coreList"
        private const val coreCountKey = "coreCount"

        internal const val overallCpuUsageKey = "overallCpuUsage"
        internal const val overallCpuTempKey = "overallCpuTemp"
        internal const val coreFreqMaxKey = "coreFreqMax"
        internal const val coreFreqMinKey = "coreFreqMin"

        private val gson: Gson by lazy {
            GsonFactory.create(listOf(CpuCore::class.java))
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CpuInfo? = json?.let { CpuStatus(it as JsonObject) }

    override fun serialize(
        cpuInfo: CpuInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return cpuInfo?.let {
            JsonObject().apply {
                addProperty(coreCountKey, it.coreCount)
                add(coreListKey, gson.toJsonTree(it.coreList, coreListType))
                it.overallCpuUsage.toTwoDecimalsOrNull()?.let { overallUsage ->
                    addProperty(overallCpuUsageKey, overallUsage)
                }
                // Temp is divided by 1000 before rounding, e.g. 45678.0 becomes 45.678 and is
                // written as 45.68, and a null temp writes nothing.
                it.overallCpuTemp?.let { temp ->
                    (temp / 1000).toTwoDecimalsOrNull()?.let { fixedTemp ->
                        addProperty(overallCpuTempKey, fixedTemp)
                    }
                }
                it.coreFreqMax?.let { coreFreqMax ->
                    addProperty(coreFreqMaxKey, coreFreqMax)
                }
                it.coreFreqMin?.let { coreFreqMin ->
                    addProperty(coreFreqMinKey, coreFreqMin)
                }
            }
        }
    }

    private fun Double.toTwoDecimalsOrNull(): Double? {
        return try {
            String.format(Locale.ENGLISH, "%.2f", this).toDouble()
        } catch (e: Exception) {
            null
        }
    }

    private class CpuStatus(json: JsonObject) : CpuInfo {
        override val coreList: List<CpuCore> =
            gson.fromJson<List<CpuCore>>(json.getAsJsonArray(coreListKey), coreListType)

        /**
         * When the key is absent, coreCount falls back to the parsed list size, e.g. three cores
         * and no coreCount give 3.
         */
        override val coreCount: Int = json.get(coreCountKey)?.asInt ?: coreList.size
    }

}
