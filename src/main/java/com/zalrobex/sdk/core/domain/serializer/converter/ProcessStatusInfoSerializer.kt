/*
 * Converts ProcessStatusInfo, which holds two Importance levels, to and from a Gson JsonObject.
 * Each level is stored as its integer value and read back through Importance.fromValue, with
 * Importance.UNKNOWN used for a missing key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.Importance
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ProcessStatusInfoSerializer : ItemSerializer<ProcessStatusInfo> {

    companion object

    class JsonProcessStatusInfo(json: JsonObject) : ProcessStatusInfo {
        /**
         * Both fields are read once at construction, so later changes to the JsonObject do not
         * affect this instance.
         */
        override val appImportance: Importance = json["appImportance"]?.asInt?.let {
            Importance.fromValue(it)
        } ?: Importance.UNKNOWN
        override val sdkImportance: Importance = json["sdkImportance"]?.asInt?.let {
            Importance.fromValue(it)
        } ?: Importance.UNKNOWN
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProcessStatusInfo? {
        return if (json == null) {
            null
        } else {
            JsonProcessStatusInfo(json as JsonObject)
        }
    }

    override fun serialize(
        src: ProcessStatusInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // Null input yields null rather than an empty object, matching deserialize.
        return if (src == null) {
            null
        } else {
            JsonObject().apply {
                addProperty("appImportance", src.appImportance.value)
                addProperty("sdkImportance", src.sdkImportance.value)
            }
        }
    }
}
