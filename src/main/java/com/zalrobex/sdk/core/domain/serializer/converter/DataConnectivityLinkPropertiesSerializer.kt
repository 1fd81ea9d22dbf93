/*
 * Converts DataConnectivityInfo.LinkProperties to and from a JsonObject holding the interface
 * name, the link and DNS address lists, the domains string and the MTU. serialize writes all five
 * keys, and DeserializedLinkProperties reads each one separately, falling back to the matching
 * LinkPropertiesDefaults field when a key is missing. A plain Gson and a List<String> type token
 * in the companion handle both address lists in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class DataConnectivityLinkPropertiesSerializer : ItemSerializer<DataConnectivityInfo.LinkProperties> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DataConnectivityInfo.LinkProperties? {
        return json?.let {
            // Non-object JSON makes this cast throw ClassCastException.
            DeserializedLinkProperties(it as JsonObject)
        }
    }

    override fun serialize(src: DataConnectivityInfo.LinkProperties?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("interfaceName", src.interfaceName)
                // Passing listType makes Gson write the list as a JSON array of strings.
                add("linkAddressList", gson.toJsonTree(src.linkAddressList, listType))
                add("dnsAddressList", gson.toJsonTree(src.dnsAddressList, listType))
                addProperty("domains", src.domains)
                addProperty("mtu", src.mtu)
            }
        }
    }

    /**
     * Each field falls back on its own, so partial JSON mixes stored and default values; for
     * example {"mtu":1500} gives an MTU of 1500 and the default name, lists and domains.
     */
    class DeserializedLinkProperties(json: JsonObject) : DataConnectivityInfo.LinkProperties {
        override val interfaceName: String =
            json.get("interfaceName")?.asString
                ?: DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults.interfaceName
        /**
         * getAsJsonArray throws IllegalStateException when the key holds something other than an
         * array, so only a missing key reaches the default.
         */
        override val linkAddressList: List<String> =
            json.get("linkAddressList")?.asJsonArray
                ?.let { gson.fromJson<List<String>>(it, listType) }
                ?: DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults.linkAddressList
        override val dnsAddressList: List<String> =
            json.get("dnsAddressList")?.asJsonArray
                ?.let { gson.fromJson<List<String>>(it, listType) }
                ?: DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults.dnsAddressList
        override val domains: String =
            json.get("domains")?.asString
                ?: DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults.domains
        override val mtu: Int =
            json.get("mtu")?.asInt
                ?: DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults.mtu
    }

    companion object {
        /**
         * Gson with builder defaults, created when the companion is initialised and shared by
         * serialize and DeserializedLinkProperties.
         */
        private val gson: Gson = GsonBuilder().create()
        /**
         * The anonymous TypeToken subclass keeps the generic List<String> type, which a plain
         * class literal would lose to erasure.
         */
        private val listType: Type = object : TypeToken<List<String>>() {}.type
    }
}
