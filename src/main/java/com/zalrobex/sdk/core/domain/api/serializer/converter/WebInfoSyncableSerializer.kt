/*
 * Builds the sync JSON for a web browsing test KPI, the same way as the video and speed test
 * serializers. Common fields come from EventualDatableKpiSerializer. Then come the non-empty host
 * test id, the origin's serverCode and the web analysis, which goes through a lazily built Gson. A
 * null input or a null base object gives a null result.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebInfoKpi
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class WebInfoSyncableSerializer : JsonSerializer<WebInfoKpi> {

    companion object {
        private val eventualKpiSerializer = EventualDatableKpiSerializer()

        private val gson: Gson by lazy {
            GsonFactory.create(listOf(WebAnalysis::class.java))
        }
    }

    fun serializeWebInfo(webInfo: WebInfoKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? {
        return webInfo?.let {
            // Logs the KPI's serialization method name on every non-null call. This happens before
            // the base object is built, so it is logged even when that base turns out null.
            Logger.Log.tag("Serializer").info("Serialize Web using method: ${webInfo.getSerializationMethod().name}")
            (eventualKpiSerializer.serialize(webInfo, type, ctx) as JsonObject?)
                ?.apply {
                    if (webInfo.getHostTestId().isNotEmpty()) {
                        addProperty("hostTestId", webInfo.getHostTestId())
                    }

                    addProperty("origin", webInfo.getOrigin().serverCode)
                    add("webAnalysis", gson.toJsonTree(webInfo.getWebAnalysis(), WebAnalysis::class.java))
                }
        }
    }

    override fun serialize(src: WebInfoKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        serializeWebInfo(src, type, ctx)
}
