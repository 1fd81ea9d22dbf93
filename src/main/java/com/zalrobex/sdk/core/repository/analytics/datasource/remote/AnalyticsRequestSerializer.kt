/*
 * Builds the JSON body of an analytics request from the app instance id, an optional user id, the
 * user properties, the event list and the non-personalized-ads flag. The events are converted by a
 * companion Gson that sends every AnalyticsEvent to RemoteAnalyticsEventSerializer.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.AnalyticsRequest
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class AnalyticsRequestSerializer : JsonSerializer<AnalyticsRequest> {
    override fun serialize(
        src: AnalyticsRequest?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A missing request is serialized as an empty object
        val preprocessedRequest = JsonObject().apply {
            if (src != null) {
                addProperty("app_instance_id", src.appInstanceId)
                // A null user id leaves the key out entirely rather than writing JSON null.
                src.userId?.let { addProperty("user_id", it) }
                // With no properties the user_properties key is left out rather than written as an
                // empty object.
                if (src.userProperties.isNotEmpty()) {
                    val propertiesObject = JsonObject()
                    // Each property is wrapped in its own object, e.g. name "plan" with value
                    // "pro" gives {"plan":{"value":"pro"}}; a repeated name replaces the earlier
                    // entry.
                    src.userProperties.forEach { property ->
                        val value =
                            JsonObject()
                                .also { valueElement -> valueElement.addProperty("value", property.value) }
                        propertiesObject.add(property.name, value)
                    }
                    add("user_properties", propertiesObject)
                }
                val jsonTree =
                    gson.toJsonTree(src.events, listType)
                add("events", jsonTree)
                addProperty("non_personalized_ads", src.nonPersonalizedAds)
            }
        }

        return preprocessedRequest
    }

    companion object {
        /**
         * Registering for the type hierarchy means every AnalyticsEvent implementation, including
         * the locally deserialized JsonAnalyticsEvent, gets the remote form.
         */
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(AnalyticsEvent::class.java, RemoteAnalyticsEventSerializer())
            .create()
        private val listType = object : TypeToken<List<AnalyticsEvent>>() {}.type
    }
}
