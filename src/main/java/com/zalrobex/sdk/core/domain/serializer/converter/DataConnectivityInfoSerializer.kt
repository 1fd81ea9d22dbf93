/*
 * Converts DataConnectivityInfo to and from a Gson JsonObject with a transport code, a
 * capabilities tree and an optional linkProperties tree. serialize writes these keys and
 * deserialize wraps the incoming object in DeserializedDataConnectivityInfo, which reads them back
 * and substitutes defaults for any that are absent. Both directions share one companion Gson built
 * by GsonFactory for the Capabilities and LinkProperties classes.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.TransportType
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class DataConnectivityInfoSerializer : ItemSerializer<DataConnectivityInfo> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DataConnectivityInfo? {
        return json?.let {
            // The cast throws ClassCastException when the element is not a JSON object; a Kotlin
            // null element yields null without constructing anything.
            DeserializedDataConnectivityInfo(it as JsonObject)
        }
    }

    override fun serialize(src: DataConnectivityInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // The transport is stored as its numeric value, which the deserializer maps back
                // through TransportType.get.
                addProperty("transport", it.transport.value)
                add(
                    "capabilities",
                    gson.toJsonTree(src.capabilities, DataConnectivityInfo.Capabilities::class.java)
                )

                val linkProps = it.linkProperties
                // Empty link properties are left out of the JSON, so reading that object back
                // gives LinkPropertiesDefaults instead.
                if (linkProps.isEmpty().not()) {
                    add(
                        "linkProperties",
                        gson.toJsonTree(linkProps, DataConnectivityInfo.LinkProperties::class.java)
                    )
                }
            }
        }
    }

    /**
     * Every property is computed once, in the constructor, so the JSON is not consulted again
     * after construction.
     */
    class DeserializedDataConnectivityInfo(json: JsonObject) : DataConnectivityInfo {
        /**
         * A missing transport key gives Unknown; a present number goes through TransportType.get,
         * and Unknown is used if that returns null.
         */
        override val transport: TransportType =
            json.get("transport")?.asInt?.let { TransportType.get(it) }
                ?: TransportType.Unknown

        override val capabilities: DataConnectivityInfo.Capabilities =
            if (json.has("capabilities")) {
                gson.fromJson(json.get("capabilities"), DataConnectivityInfo.Capabilities::class.java)
            } else {
                DataConnectivityInfo.Capabilities.CapabilitiesDefaults
            }
        override val linkProperties: DataConnectivityInfo.LinkProperties =
            if (json.has("linkProperties")) {
                gson.fromJson(json.get("linkProperties"), DataConnectivityInfo.LinkProperties::class.java)
            } else {
                DataConnectivityInfo.LinkProperties.LinkPropertiesDefaults
            }
    }

    /**
     * The companion's Gson is shared by the serializer and the nested deserialized class.
     */
    companion object {

        private val gson: Gson get() = gsonLazy.value

        /**
         * Kotlin's default lazy is synchronized, so GsonFactory.create runs at most once, on first
         * access to gson.
         */
        private val gsonLazy = lazy {
            GsonFactory
                .create(
                    listOf(
                        DataConnectivityInfo.Capabilities::class.java,
                        DataConnectivityInfo.LinkProperties::class.java
                    )
                )
        }
    }
}
