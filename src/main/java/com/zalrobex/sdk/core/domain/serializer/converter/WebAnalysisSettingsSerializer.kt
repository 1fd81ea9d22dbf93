/*
 * Converts WebAnalysisSettings to and from a flat JSON object holding loadWaitMillis and
 * maxWaitMillis, and fills any absent value from WebAnalysisSettings.Default when reading.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class WebAnalysisSettingsSerializer: ItemSerializer<WebAnalysisSettings> {

    private class SettingsInfo(json: JsonObject): WebAnalysisSettings {

        /**
         * Values are copied at construction, so {"maxWaitMillis":5000} yields 5000 there and
         * Default's loadWaitMillis for the other.
         */
        override val loadWaitMillis: Long = ((json["loadWaitMillis"] ?: null)?.asLong) ?: WebAnalysisSettings.Default.loadWaitMillis
        override val maxWaitMillis: Long = ((json["maxWaitMillis"] ?: null)?.asLong) ?: WebAnalysisSettings.Default.maxWaitMillis
    }

    override fun deserialize(jsonElement: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebAnalysisSettings? {

        jsonElement ?: return null
        // A tree that is not a JsonObject makes the cast throw ClassCastException.
        return SettingsInfo(jsonElement as JsonObject)
    }

    override fun serialize(settings: WebAnalysisSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val json = JsonObject()

        // A null settings writes {}, which deserialize reads back as an object carrying both
        // default values.
        settings?.also{ analysisSettings ->
            analysisSettings.also {
                json.addProperty("loadWaitMillis", it.loadWaitMillis)
                json.addProperty("maxWaitMillis", it.maxWaitMillis)
            }
        }

        return json
    }
}
