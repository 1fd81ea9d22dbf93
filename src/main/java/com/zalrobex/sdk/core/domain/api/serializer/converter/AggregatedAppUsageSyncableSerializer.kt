/*
 * Turns an aggregated app usage record into JSON. The shared DatableKpiSerializer supplies the
 * base object, and serializeAppUsage adds carrier, granularity, permission, optional Wi-Fi range
 * data and one entry per app. App entries go through a companion Gson created lazily on first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.AggregatedAppUsageSyncable
import com.zalrobex.weplansdk.AppUsageData
import com.zalrobex.weplansdk.IpRangeJsonMapper
import com.zalrobex.weplansdk.SdkGsonFactory
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class AggregatedAppUsageSyncableSerializer: JsonSerializer<AggregatedAppUsageSyncable> {

    companion object {
        private val datableSerializer = DatableKpiSerializer()

        private val gsonLazy: Lazy<Gson> = lazy {
            SdkGsonFactory.create(listOf(
                AppUsageData::class.java
            ))
        }

        private val gson: Gson
            get() = gsonLazy.value

    }

    override fun serialize(
        src: AggregatedAppUsageSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return serializeAppUsage(src, typeOfSrc, context)
    }

    private fun serializeAppUsage(
        src: AggregatedAppUsageSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            val datable = datableSerializer.serialize(src, typeOfSrc, context) as JsonObject
            datable.addProperty("mnc", it.mnc)
            datable.addProperty("granularity", it.granularity)
            datable.addProperty("usagePermission", it.hasUsageStatsPermission())

            // Wi-Fi keys appear only when there is Wi-Fi consumption. For example, idIpRange 0
            // writes ipId 0 and wifiProvider "Unknown" with no ipRange, while idIpRange 5 writes
            // the record's provider and its start-end range.
            if (it.hasWifiConsumption()) {
                datable.addProperty("ipId", it.idIpRange)

                if (hasIpRange(it)) {
                    datable.addProperty("wifiProvider", it.providerIpRange)
                    datable.add("ipRange", IpRangeJsonMapper.toJson(it.ipRangeStart, it.ipRangeEnd))
                } else datable.addProperty("wifiProvider", "Unknown")
            }

            val appUsageJsonArray = JsonArray()
            it.appUsageList.forEach { app ->
                appUsageJsonArray.add(gson.toJsonTree(app, AppUsageData::class.java))
            }
            datable.add("apps", appUsageJsonArray)
            datable
        }
    }

    /**
     * A range counts as known only for a strictly positive id, so zero and negative ids take the
     * Unknown branch.
     */
    private fun hasIpRange(appUsageData: AggregatedAppUsageSyncable): Boolean {
        return appUsageData.idIpRange > 0
    }
}
