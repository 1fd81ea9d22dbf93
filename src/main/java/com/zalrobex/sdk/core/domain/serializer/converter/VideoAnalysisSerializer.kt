/*
 * Converts VideoAnalysis values to and from flat Gson JsonObjects with one key per interface
 * field. Serialization writes every field, nests videoInfo as a tree built by a shared Gson, and
 * writes dates as their millis. Deserialization wraps the object in VideoAnalysisJson, which reads
 * each key once when constructed. Any absent key falls back to VideoAnalysis.default, or to
 * VideoInfo.default for videoInfo, so partial JSON still yields a complete value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.EndReason
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoInfo
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class VideoAnalysisSerializer : ItemSerializer<VideoAnalysis> {

    companion object {
        /**
         * Built on first use and then shared by every serializer instance and by
         * VideoAnalysisJson; it handles only the nested videoInfo object, while the flat fields
         * are read and written by hand below.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(listOf(VideoInfo::class.java))
        }
    }

    class VideoAnalysisJson(json: JsonObject): VideoAnalysis {

        override val videoInfo: VideoInfo =
            json["videoInfo"]?.let {
                gson.fromJson(it, VideoInfo::class.java)
            } ?: VideoInfo.default

        /**
         * Dates are stored as the Long from WeplanDate.millis, so a stored "datePlay": 1000 is
         * rebuilt as WeplanDate(1000); dateReady and dateEnd work the same way.
         */
        override val datePlay: WeplanDate = json["datePlay"]?.let {
            WeplanDate(it.asLong)
        } ?: VideoAnalysis.default.datePlay

        override val dateReady: WeplanDate = json["dateReady"]?.let {
            WeplanDate(it.asLong)
        } ?: VideoAnalysis.default.dateReady

        override val dateEnd: WeplanDate = json["dateEnd"]?.let {
            WeplanDate(it.asLong)
        } ?: VideoAnalysis.default.dateEnd

        override val setupMillis: Long =  json["setupMillis"]?.asLong
            ?: VideoAnalysis.default.setupMillis

        override val videoStartMillis: Long =  json["videoStartMillis"]?.asLong
            ?: VideoAnalysis.default.videoStartMillis

        override val bufferingMillis: Long =  json["bufferingMillis"]?.asLong
            ?: VideoAnalysis.default.bufferingMillis

        override val bufferingCounter: Int = json["bufferingCounter"]?.asInt
            ?: VideoAnalysis.default.bufferingCounter

        override val playingMillis: Long = json["playingMillis"]?.asLong
            ?: VideoAnalysis.default.playingMillis

        override val loadBytes: Long = json["loadBytes"]?.asLong
            ?: VideoAnalysis.default.loadBytes

        override val loadMillis: Long = json["loadMillis"]?.asLong
            ?: VideoAnalysis.default.loadMillis

        override val bufferEndMillis: Long =  json["bufferEndMillis"]?.asLong
            ?: VideoAnalysis.default.bufferEndMillis

        override val droppedFrames: Int = json["droppedFrames"]?.asInt
            ?: VideoAnalysis.default.droppedFrames

        /**
         * Unlike the other fields, a missing endReason falls back to EndReason.Unknown rather than
         * to the default analysis; the stored number is the Int that serialize takes from
         * EndReason.value.
         */
        override val endReason: EndReason = json["endReason"]?.asInt?.let{ EndReason.fromValue(it) }
            ?: EndReason.Unknown

        // Null when absent, so the interface's default bitrate is used instead
        private val estimatedBitrateValue: Float? = json["estimatedBitrate"]?.asFloat

        /**
         * Evaluated on each read rather than stored, so when the key was absent the interface's
         * own estimatedBitrate implementation supplies the value.
         */
        override val estimatedBitrate: Float
            get() = estimatedBitrateValue ?: super.estimatedBitrate
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): VideoAnalysis? {
        // A null element yields null; an element that is not a JsonObject makes the cast throw
        // ClassCastException.
        return json?.let { VideoAnalysisJson(it as JsonObject) }
    }

    override fun serialize(
        src: VideoAnalysis?,
        typeOfT: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // Null input gives null output; the keys written here must match those read by
        // VideoAnalysisJson for values to survive a round trip.
        return src?.let { event ->
            JsonObject().apply {
                add("videoInfo", gson.toJsonTree(event.videoInfo, VideoInfo::class.java))
                addProperty("datePlay", event.datePlay.millis)
                addProperty("dateReady", event.dateReady.millis)
                addProperty("dateEnd", event.dateEnd.millis)
                addProperty("setupMillis", event.setupMillis)
                addProperty("videoStartMillis", event.videoStartMillis)
                addProperty("bufferingMillis", event.bufferingMillis)
                addProperty("bufferingCounter", event.bufferingCounter)
                addProperty("playingMillis", event.playingMillis)
                addProperty("loadBytes", event.loadBytes)
                addProperty("loadMillis", event.loadMillis)
                addProperty("bufferEndMillis", event.bufferEndMillis)
                addProperty("droppedFrames", event.droppedFrames)
                addProperty("endReason", event.endReason.value)
                // Writes the resolved bitrate, so an analysis that was read without this key is
                // written back with the interface default filled in.
                addProperty("estimatedBitrate", event.estimatedBitrate)
            }
        }
    }
}
