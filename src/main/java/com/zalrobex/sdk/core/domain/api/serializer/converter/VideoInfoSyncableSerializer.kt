/*
 * Builds the sync JSON for a video test KPI. The common fields come from
 * EventualDatableKpiSerializer, and a null result there makes the whole result null. Otherwise the
 * host test id (only when non-empty), the origin's serverCode and the video analysis are added on
 * top. The video analysis goes through a lazily built Gson from GsonFactory.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoInfoKpi
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class VideoInfoSyncableSerializer : JsonSerializer<VideoInfoKpi> {

    companion object {
        private val eventualKpiSerializer = EventualDatableKpiSerializer()

        private val gson: Gson by lazy {
            GsonFactory.create(listOf(VideoAnalysis::class.java))
        }
    }

    fun serializeVideoInfo(videoInfo: VideoInfoKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        videoInfo?.let {
            (eventualKpiSerializer.serialize(videoInfo, type, ctx) as JsonObject?)
                ?.apply {
                    if (videoInfo.getHostTestId().isNotEmpty()) {
                        addProperty("hostTestId", videoInfo.getHostTestId())
                    }

                    addProperty("origin", videoInfo.getOrigin().serverCode)
                    // The spelling videoAnalisis is part of the output format, so changing it
                    // changes the JSON field name.
                    add("videoAnalisis", gson.toJsonTree(videoInfo.getVideoAnalysis(), VideoAnalysis::class.java))
                }
        }

    override fun serialize(src: VideoInfoKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        serializeVideoInfo(src, type, ctx)
}
