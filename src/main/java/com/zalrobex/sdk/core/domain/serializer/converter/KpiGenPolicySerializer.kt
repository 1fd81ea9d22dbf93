/*
 * Converts KpiGenPolicy to and from Gson JSON objects. serialize always writes enabled and
 * georeferenceFilter, and writes granularity only when it is positive. deserialize wraps the
 * JsonObject in JsonKpiGenPolicy, whose getters parse their key on first call and cache the
 * result.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.KpiGenPolicy
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class KpiGenPolicySerializer : ItemSerializer<KpiGenPolicy> {
    companion object {}

    override fun serialize(src: KpiGenPolicy?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("enabled", src.isEnabled())
            addProperty("georeferenceFilter", src.applyGeoReferenceFilter())
            // Granularity is only written when it is positive
            src.getGranularityInMinutes().takeIf { it > 0 }?.also {
                addProperty("granularity", it)
            }
        }
    }

    /**
     * Nothing is parsed at construction, so a missing or non-boolean enabled key throws only when
     * isEnabled() is first called.
     */
    class JsonKpiGenPolicy(json: JsonObject): KpiGenPolicy {
        private val enabled by lazy { json.get("enabled").asBoolean }
        /**
         * An absent granularity reads as 0. A written value of -5 is dropped by serialize and so
         * reads back as 0.
         */
        private val granularity by lazy { json.get("granularity")?.asInt ?: 0 }
        private val georeferenceFilter by lazy { json.get("georeferenceFilter")?.asBoolean ?: false }
        override fun applyGeoReferenceFilter(): Boolean = georeferenceFilter
        override fun getGranularityInMinutes(): Int = granularity
        override fun isEnabled(): Boolean = enabled
    }

    /**
     * Null input yields null. An element that is not a JSON object fails the cast with
     * ClassCastException.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KpiGenPolicy? =
        json?.let { (json as JsonObject).let { js -> JsonKpiGenPolicy(js) } }
}
