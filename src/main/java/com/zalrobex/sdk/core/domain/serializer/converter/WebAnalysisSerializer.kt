/*
 * Converts WebAnalysis results to and from Gson JSON trees, with one nested object for each
 * optional section. Serializing writes url, width, height and settings, then adds timing,
 * timingDelta, throughput and error objects only when they are non-null. Deserializing wraps the
 * incoming object in private read-only classes that pull every value out at construction, so
 * malformed input throws at once rather than on later access. Settings go through a separate Gson
 * that SettingsGsonProvider builds once and the companion holds, and both directions use it.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.ErrorCode
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.zalrobex.weplansdk.WebError
import com.zalrobex.weplansdk.WebThroughput
import com.zalrobex.weplansdk.WebTiming
import com.zalrobex.weplansdk.WebTimingDelta
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/**
 * Holds no state of its own apart from the shared companion Gson, so one instance can serve any
 * number of conversions.
 */
internal class WebAnalysisSerializer: ItemSerializer<WebAnalysis> {

    companion object {
        /**
         * lazy takes SettingsGsonProvider as its initializer, so the Gson is built on first use
         * and then reused by every instance and by WebAnalysisInfo.
         */
        private val gson: Gson by lazy(SettingsGsonProvider)
    }

    override fun deserialize(
        jsonElement: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WebAnalysis? {

        // A null tree gives a null result; a tree that is not a JsonObject makes the cast throw
        // ClassCastException.
        jsonElement ?: return null
        return WebAnalysisInfo(jsonElement as JsonObject)
    }

    override fun serialize(
        webAnalysis: WebAnalysis?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // With a null webAnalysis nothing is added and the result is an empty object, which
        // deserialize cannot read back because url, width and height have no defaults there.
        val json = JsonObject()

        webAnalysis?.also { analysis ->
            json.addProperty("url", analysis.url)
            json.addProperty("width", analysis.width)
            json.addProperty("height", analysis.height)
            // Settings go to the companion Gson with the declared type WebAnalysisSettings, so how
            // that type is set up in GsonFactory decides the output, not the runtime class of
            // analysis.settings.
            json.add("settings", gson.toJsonTree(analysis.settings, WebAnalysisSettings::class.java))

            // Each timestamp is stored as its millis value and WebTimingInfo rebuilds it with
            // WeplanDate(long), so a key renamed here must also be renamed there.
            analysis.timing?.also { timing ->
                val timingJson = JsonObject()
                timingJson.addProperty("connectStart", timing.connectStart.millis)
                timingJson.addProperty("navigationStart", timing.navigationStart.millis)
                timingJson.addProperty("loadEventEnd", timing.loadEventEnd.millis)
                timingJson.addProperty("domLoading", timing.domLoading.millis)
                timingJson.addProperty("secureConnectionStart", timing.secureConnectionStart.millis)
                timingJson.addProperty("fetchStart", timing.fetchStart.millis)
                timingJson.addProperty("domContentLoadedEventStart", timing.domContentLoadedEventStart.millis)
                timingJson.addProperty("responseStart", timing.responseStart.millis)
                timingJson.addProperty("responseEnd", timing.responseEnd.millis)
                timingJson.addProperty("domInteractive", timing.domInteractive.millis)
                timingJson.addProperty("domainLookupEnd", timing.domainLookupEnd.millis)
                timingJson.addProperty("redirectStart", timing.redirectStart.millis)
                timingJson.addProperty("requestStart", timing.requestStart.millis)
                timingJson.addProperty("unloadEventEnd", timing.unloadEventEnd.millis)
                timingJson.addProperty("unloadEventStart", timing.unloadEventStart.millis)
                timingJson.addProperty("domComplete", timing.domComplete.millis)
                timingJson.addProperty("domainLookupStart", timing.domainLookupStart.millis)
                timingJson.addProperty("loadEventStart", timing.loadEventStart.millis)
                timingJson.addProperty("domContentLoadedEventEnd", timing.domContentLoadedEventEnd.millis)
                timingJson.addProperty("redirectEnd", timing.redirectEnd.millis)
                timingJson.addProperty("connectEnd", timing.connectEnd.millis)
                json.add("timing", timingJson)
            }

            // Deltas are written as plain numbers; on reading, WebTimingDeltaInfo treats any
            // missing key as 0.
            analysis.timingDelta?.also { delta ->
                val deltaJson = JsonObject()
                deltaJson.addProperty("redirect", delta.redirect)
                deltaJson.addProperty("appCache", delta.appCache)
                deltaJson.addProperty("dns", delta.dns)
                deltaJson.addProperty("tcp", delta.tcp)
                deltaJson.addProperty("request", delta.request)
                deltaJson.addProperty("response", delta.response)
                deltaJson.addProperty("unload", delta.unload)
                deltaJson.addProperty("processing", delta.processing)
                deltaJson.addProperty("domContentLoaded", delta.domContentLoaded)
                deltaJson.addProperty("load", delta.load)
                json.add("timingDelta", deltaJson)
            }

            // All three counts are always written, since WebThroughputInfo reads them without
            // defaults.
            analysis.throughput?.also { throughput ->
                val throughputJson = JsonObject()
                throughputJson.addProperty("resourcesCount", throughput.resourcesCount)
                throughputJson.addProperty("encodedBodySizeTotal", throughput.encodedBodySizeTotal)
                throughputJson.addProperty("durationMillis", throughput.durationMillis)
                json.add("throughput", throughputJson)
            }

            analysis.error?.also { error ->
                val errorJson = JsonObject()
                // The ErrorCode is stored as its int code, and WebErrorInfo turns it back into an
                // ErrorCode with ErrorCode.from.
                errorJson.addProperty("code", error.code.code)
                // A null description leaves the key out, and WebErrorInfo reads an absent key back
                // as null.
                error.description?.also { errorDescription ->
                    errorJson.addProperty("description", errorDescription)
                }
                json.add("error", errorJson)
            }
        }

        return json
    }

    /**
     * Read-only WebAnalysis whose values are copied out of the JSON in the constructor; json is
     * only a constructor parameter, so no reference to the tree is kept.
     */
    private class WebAnalysisInfo(json: JsonObject): WebAnalysis {

        private class WebErrorInfo(json: JsonObject): WebError {
            /**
             * A missing code key falls back to WebError.Error.Undefined.getCode(); a present one
             * is read as an int and passed on, so {"code":3} yields ErrorCode.from(3).
             */
            override val code: ErrorCode = (json["code"] ?: null)?.asInt?.let { ErrorCode.from(it) } ?: WebError.Error.Undefined.getCode()
            override val description: String? = json["description"]?.asString
        }

        private class WebThroughputInfo(json: JsonObject): WebThroughput {
            /**
             * These keys are required: json[...] returns null for an absent key, and calling asInt
             * or asLong on it throws NullPointerException during construction.
             */
            override val resourcesCount: Int = json["resourcesCount"].asInt
            override val encodedBodySizeTotal: Long = json["encodedBodySizeTotal"].asLong
            override val durationMillis: Long = json["durationMillis"].asLong
        }

        private class WebTimingDeltaInfo(json: JsonObject): WebTimingDelta {
            /**
             * Each delta defaults to 0 when its key is absent, so {"dns":12} yields dns 12 and 0
             * for the other nine.
             */
            override val redirect: Long = (json["redirect"] ?: null)?.asLong ?: 0
            override val appCache: Long = (json["appCache"] ?: null)?.asLong ?: 0
            override val dns: Long = (json["dns"] ?: null)?.asLong ?: 0
            override val tcp: Long = (json["tcp"] ?: null)?.asLong ?: 0
            override val request: Long = (json["request"] ?: null)?.asLong ?: 0
            override val response: Long = (json["response"] ?: null)?.asLong ?: 0
            override val unload: Long = (json["unload"] ?: null)?.asLong ?: 0
            override val processing: Long = (json["processing"] ?: null)?.asLong ?: 0
            override val domContentLoaded: Long = (json["domContentLoaded"] ?: null)?.asLong ?: 0
            override val load: Long = (json["load"] ?: null)?.asLong ?: 0
        }

        private class WebTimingInfo(json: JsonObject): WebTiming {
            /**
             * Unlike the deltas, all 21 timestamps are required; one absent key makes
             * construction, and so the whole deserialize call, throw.
             */
            override val connectStart: WeplanDate = WeplanDate(json["connectStart"].asLong)
            override val navigationStart: WeplanDate = WeplanDate(json["navigationStart"].asLong)
            override val loadEventEnd: WeplanDate = WeplanDate(json["loadEventEnd"].asLong)
            override val domLoading: WeplanDate = WeplanDate(json["domLoading"].asLong)
            override val secureConnectionStart: WeplanDate = WeplanDate(json["secureConnectionStart"].asLong)
            override val fetchStart: WeplanDate = WeplanDate(json["fetchStart"].asLong)
            override val domContentLoadedEventStart: WeplanDate = WeplanDate(json["domContentLoadedEventStart"].asLong)
            override val responseStart: WeplanDate = WeplanDate(json["responseStart"].asLong)
            override val responseEnd: WeplanDate = WeplanDate(json["responseEnd"].asLong)
            override val domInteractive: WeplanDate = WeplanDate(json["domInteractive"].asLong)
            override val domainLookupEnd: WeplanDate = WeplanDate(json["domainLookupEnd"].asLong)
            override val redirectStart: WeplanDate = WeplanDate(json["redirectStart"].asLong)
            override val requestStart: WeplanDate = WeplanDate(json["requestStart"].asLong)
            override val unloadEventEnd: WeplanDate = WeplanDate(json["unloadEventEnd"].asLong)
            override val unloadEventStart: WeplanDate = WeplanDate(json["unloadEventStart"].asLong)
            override val domComplete: WeplanDate = WeplanDate(json["domComplete"].asLong)
            override val domainLookupStart: WeplanDate = WeplanDate(json["domainLookupStart"].asLong)
            override val loadEventStart: WeplanDate = WeplanDate(json["loadEventStart"].asLong)
            override val domContentLoadedEventEnd: WeplanDate = WeplanDate(json["domContentLoadedEventEnd"].asLong)
            override val redirectEnd: WeplanDate = WeplanDate(json["redirectEnd"].asLong)
            override val connectEnd: WeplanDate = WeplanDate(json["connectEnd"].asLong)
        }

        /**
         * url, width and height have no fallback, so a tree lacking any of them cannot be read.
         */
        override val url: String = json["url"].asString
        override val width: Int = json["width"].asInt
        override val height: Int = json["height"].asInt
        /**
         * An absent settings key gives WebAnalysisSettings.Default; a present one is parsed by the
         * same companion Gson that serialize uses.
         */
        override val settings: WebAnalysisSettings = (json["settings"] ?: null)?.asJsonObject?.let { gson.fromJson(it, WebAnalysisSettings::class.java) } ?: WebAnalysisSettings.Default
        /**
         * Each optional section is null when its key is absent, which matches serialize leaving
         * null sections out.
         */
        override val timing: WebTiming? = (json["timing"] ?: null)?.asJsonObject?.let { WebTimingInfo(it) }
        override val timingDelta: WebTimingDelta? = (json["timingDelta"] ?: null)?.asJsonObject?.let { WebTimingDeltaInfo(it) }
        override val throughput: WebThroughput? = (json["throughput"] ?: null)?.asJsonObject?.let { WebThroughputInfo(it) }
        override val error: WebError? = (json["error"] ?: null)?.asJsonObject?.let { WebErrorInfo(it) }
    }
}
