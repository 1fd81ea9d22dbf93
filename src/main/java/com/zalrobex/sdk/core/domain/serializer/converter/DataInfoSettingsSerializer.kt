/*
 * Converts DataInfoSettings to and from a flat JsonObject with a deleteOld flag and a validDays
 * count. serialize writes both keys. DeserializedDataInfoSettings reads them back in its
 * constructor and uses DataInfoSettingsDefaults for each key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DataInfoSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class DataInfoSettingsSerializer : ItemSerializer<DataInfoSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DataInfoSettings? {
        return json?.let {
            // A JSON element that is not an object makes this cast throw ClassCastException.
            DeserializedDataInfoSettings(it as JsonObject)
        }
    }

    override fun serialize(src: DataInfoSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("deleteOld", it.deleteOld)
                addProperty("validDays", it.validDays)
            }
        }
    }

    /**
     * The two fields fall back independently, so {"validDays":7} gives 7 valid days and the
     * default deleteOld.
     */
    class DeserializedDataInfoSettings(json: JsonObject) : DataInfoSettings {
        override val deleteOld: Boolean = json.get("deleteOld")?.asBoolean
            ?: DataInfoSettings.DataInfoSettingsDefaults.deleteOld
        override val validDays: Int = json.get("validDays")?.asInt
            ?: DataInfoSettings.DataInfoSettingsDefaults.validDays
    }

    companion object
}
