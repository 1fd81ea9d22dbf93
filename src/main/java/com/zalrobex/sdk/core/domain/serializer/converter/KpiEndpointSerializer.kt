/*
 * Reads and writes the region and two endpoint strings of a KpiEndpoint under fixed keys. A null
 * element or null source maps to null. EndpointSettings reads each key at construction and falls
 * back to the matching KpiEndpoint.Defaults entry when the key is missing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.KpiEndpoint
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class KpiEndpointSerializer : ItemSerializer<KpiEndpoint> {

    companion object {
        private const val region = "region"
        private const val endpointV1 = "endpointV1"
        private const val endpointV2 = "endpointV2"
    }

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): KpiEndpoint? {
        // A non-object element makes the cast throw rather than return null.
        val jsonObject = json as JsonObject? ?: return null
        return EndpointSettings(jsonObject)
    }

    override fun serialize(src: KpiEndpoint?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty(region, src.region)
            addProperty(endpointV1, src.endpointV1)
            addProperty(endpointV2, src.endpointV2)
        }
    }

    class EndpointSettings(json: JsonObject) : KpiEndpoint {
        /**
         * A missing key gives the default, but a JSON null value is a JsonNull, not Kotlin null,
         * so Gson throws on asString.
         */
        override val region: String =
            json.get(KpiEndpointSerializer.region)?.asString ?: KpiEndpoint.Defaults.region

        override val endpointV1: String =
            json.get(KpiEndpointSerializer.endpointV1)?.asString ?: KpiEndpoint.Defaults.endpointV1

        override val endpointV2: String =
            json.get(KpiEndpointSerializer.endpointV2)?.asString ?: KpiEndpoint.Defaults.endpointV2

    }
}
