/*
 * Serializes a sync event into one JSON object. The KPI's own serializer, looked up from the
 * metadata, produces the base object. Five nested objects, "sdk", "sync", "network", "app" and
 * "deviceInfo", are then added by serializing the same event again under each of its interface
 * types. The explicit type passed to each call makes Gson pick the adapter registered for that
 * view.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.sdk.core.domain.api.serializer.CustomKpiSerializerProvider
import com.zalrobex.weplansdk.Kpi
import com.zalrobex.weplansdk.KpiMetadata
import com.zalrobex.weplansdk.SyncAppHostInfo
import com.zalrobex.weplansdk.SyncClientInfo
import com.zalrobex.weplansdk.SyncDeviceInfo
import com.zalrobex.weplansdk.SyncEvent
import com.zalrobex.weplansdk.SyncInfo
import com.zalrobex.weplansdk.SyncNetworkInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SdkSyncEventSerializer<EVENT : SyncEvent<DATA>, DATA: Kpi>(kpiMetadata: KpiMetadata<*, DATA>): JsonSerializer<EVENT> {

    companion object {
        /**
         * The companion Gson is shared by every instance, and each adapter is keyed to an exact
         * class, so it matches only when that class is given explicitly to toJsonTree.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(
                SyncClientInfo::class.java,
                SdkSyncClientInfoSerializer()
            )
            .registerTypeAdapter(
                SyncInfo::class.java,
                SdkSyncSyncInfoSerializer()
            )
            .registerTypeAdapter(
                SyncNetworkInfo::class.java,
                SdkSyncNetworkInfoSerializer()
            )
            .registerTypeAdapter(
                SyncAppHostInfo::class.java,
                SdkSyncAppHostInfoSerializer()
            )
            .registerTypeAdapter(
                SyncDeviceInfo::class.java,
                SdkSyncDeviceInfoSerializer()
            )
            .create()
    }

    /**
     * The unchecked cast assumes the provider returns a serializer for DATA; the lazy value is
     * resolved once, when the instance is constructed.
     */
    private val kpiSerializer =
        CustomKpiSerializerProvider.getSerializer(kpiMetadata).value as JsonSerializer<DATA>

    override fun serialize(src: EVENT, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // The cast requires the KPI serializer to return a JSON object. The five keys added
        // afterwards replace any same-named KPI fields; for example, a KPI field named "app" is
        // overwritten by the host info.
        return (kpiSerializer.serialize(src.getKpi(), typeOfSrc, context) as JsonObject).apply {
            add("sdk", gson.toJsonTree(src, SyncClientInfo::class.java))
            add("sync", gson.toJsonTree(src, SyncInfo::class.java))
            add("network", gson.toJsonTree(src, SyncNetworkInfo::class.java))
            add("app", gson.toJsonTree(src, SyncAppHostInfo::class.java))
            add("deviceInfo", gson.toJsonTree(src, SyncDeviceInfo::class.java))
        }
    }
}
