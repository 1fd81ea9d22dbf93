/*
 * Turns an aggregated per-cell app traffic record into a JSON object. serialize hands off to
 * serializeCellTraffic, which takes the object returned by the shared DatableKpiSerializer and
 * adds granularity, connection, cell, optional identity, Wi-Fi provider and per-app entries. A
 * companion Gson renders the nested cell and app objects as trees; it is created on first use and
 * shared by every instance.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.AggregatedAppCellTrafficSyncable
import com.zalrobex.weplansdk.AppCellTraffic
import com.zalrobex.weplansdk.CellIdentityData
import com.zalrobex.weplansdk.CellInfoData
import com.zalrobex.weplansdk.CellLocationData
import com.zalrobex.weplansdk.CellSignalStrengthData
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.Connection
import com.zalrobex.weplansdk.SdkGsonFactory
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class AggregatedAppCellTrafficSyncableSerializer: JsonSerializer<AggregatedAppCellTrafficSyncable> {

    private companion object {

        @Deprecated("Mark for replacement/deletion")
        private val datableSerializer = DatableKpiSerializer()

        @Deprecated("Mark for replacement/deletion")
        private val gsonLazy: Lazy<Gson> = lazy {
            // Built only on the first read of gson. Kotlin's default lazy synchronizes that
            // creation, so concurrent first calls get one instance.
            SdkGsonFactory.create(listOf(
                AppCellTraffic::class.java,
                CellIdentityData::class.java,
                CellSignalStrengthData::class.java,
                CellInfoData::class.java,
                CellLocationData::class.java,
            ))
        }

        val gson: Gson
            get() = gsonLazy.value
    }

    override fun serialize(
        src: AggregatedAppCellTrafficSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return serializeCellTraffic(src, typeOfSrc, context)
    }

    private fun serializeCellTraffic(
        src: AggregatedAppCellTrafficSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null record yields null instead of an object. The cast below fails if the base
        // serializer returns anything but a JsonObject.
        return src?.let { element ->
            val datable = datableSerializer.serialize(element, typeOfSrc, context) as JsonObject
            datable.addProperty("granularity", element.granularity)
            datable.addProperty("connectionType", element.connectionType.value)

            val cellType = element.cellType
            datable.addProperty("cellId", element.cellId)
            datable.addProperty("cellType", cellType.value)

            // Identity is written only when it is present and the cell type is known. It is
            // serialized with the type that cellType.identityInfo names, not the value's runtime
            // class.
            element.cellIdentity
                ?.takeIf { element.cellType != CellType.UNKNOWN }
                ?.let { datable.add("identity", gson.toJsonTree(it, cellType.identityInfo.type)) }

            // wifiProvider appears only for Wi-Fi connections; other connection types have no such
            // key.
            if (element.connectionType == Connection.WIFI) {
                datable.addProperty("wifiProvider", element.providerIpRange)
            }

            // apps is always written, as an empty array when the list is empty.
            val appUsageJsonArray = JsonArray()
            element.appCellTrafficList.forEach { app ->
                appUsageJsonArray.add(gson.toJsonTree(app, AppCellTraffic::class.java))
            }

            datable.add("apps", appUsageJsonArray)
            datable
        }
    }


}
