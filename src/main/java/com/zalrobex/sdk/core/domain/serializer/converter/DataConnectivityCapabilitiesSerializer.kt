/*
 * Converts DataConnectivityInfo.Capabilities to JSON and back, storing the two link bandwidths as
 * ints and the capability list as the int values of its entries. Serialize maps each Capability to
 * its value before Gson writes a List<Int>. The private CapabilityInfo reverses this through
 * Capability.fromValue and fills absent keys with defaults or an empty list.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.Capability
import com.zalrobex.weplansdk.DataConnectivityInfo.Capabilities
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class DataConnectivityCapabilitiesSerializer : ItemSerializer<Capabilities> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Capabilities? {
        // The element is cast to JsonObject, so any other JSON kind throws, and every field is
        // read eagerly in CapabilityInfo's constructor.
        return json?.let { CapabilityInfo(it as JsonObject) }
    }

    override fun serialize(
        src: Capabilities?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(downstreamBandwidthKey, it.downstreamBandwidth)
                addProperty(upstreamBandwidthKey, it.upstreamBandwidth)
                // Capabilities are flattened to their int values, e.g. two capabilities become a
                // two-element int array, and an empty list is written as an empty array.
                add(
                    capabilityListKey,
                    gson.toJsonTree(it.capabilities.map { cap -> cap.value }, capabilityListType)
                )
            }
        }
    }

    companion object {
        private val capabilityListType: Type = object : TypeToken<List<Int>>() {}.type

        private const val capabilityListKey = "capabilityList"
        private const val downstreamBandwidthKey = "linkDownstreamBandwidth"
        private const val upstreamBandwidthKey = "linkUpstreamBandwidth"

        private val gson: Gson by lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
        }

    }

    private class CapabilityInfo(json: JsonObject) : Capabilities {

        /**
         * Absent bandwidth keys fall back to Capabilities.CapabilitiesDefaults instead of failing.
         */
        override val downstreamBandwidth: Int = json.get(downstreamBandwidthKey)?.asInt
            ?: Capabilities.CapabilitiesDefaults.downstreamBandwidth

        override val upstreamBandwidth: Int = json.get(upstreamBandwidthKey)?.asInt
            ?: Capabilities.CapabilitiesDefaults.upstreamBandwidth

        /**
         * A missing capabilityList gives an empty list rather than null, and each stored int is
         * mapped back through Capability.fromValue, reversing serialize's cap.value.
         */
        @Suppress("UNCHECKED_CAST")
        override val capabilities: List<Capability> = when {
            json.has(capabilityListKey) -> (gson.fromJson(
                json.getAsJsonArray(capabilityListKey), capabilityListType
            ) as List<Int>).map { Capability.fromValue(it) }
            else -> emptyList()
        }

    }
}
