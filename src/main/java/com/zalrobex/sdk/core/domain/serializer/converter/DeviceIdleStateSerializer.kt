/*
 * Converts DeviceIdleState to and from a JsonObject with two boolean flags, light and deep.
 * serialize writes both flags, and DeserializedDeviceIdleState reads them back, using
 * DeviceIdleState.Defaults for any flag that is missing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DeviceIdleState
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class DeviceIdleStateSerializer : ItemSerializer<DeviceIdleState> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DeviceIdleState? {
        return json?.let {
            // Non-object JSON makes this cast throw ClassCastException, while a Kotlin null
            // element returns null.
            DeserializedDeviceIdleState(it as JsonObject)
        }
    }

    override fun serialize(src: DeviceIdleState?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("light", it.light)
                addProperty("deep", it.deep)
            }
        }
    }

    /**
     * Each flag is read once at construction and defaults on its own, so {"deep":true} gives deep
     * true and the default light value.
     */
    class DeserializedDeviceIdleState(json: JsonObject) : DeviceIdleState {
        override val light: Boolean =
            json.get("light")?.asBoolean ?: DeviceIdleState.Defaults.light
        override val deep: Boolean =
            json.get("deep")?.asBoolean ?: DeviceIdleState.Defaults.deep
    }

    companion object
}
