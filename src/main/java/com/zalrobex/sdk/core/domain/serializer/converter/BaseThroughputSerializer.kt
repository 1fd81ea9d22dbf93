/*
 * Converts a BaseThroughput, which carries a single flag, to and from a JsonObject holding the
 * saveBytesHistogram boolean; a null input passes through as null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BaseThroughput
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class BaseThroughputSerializer: ItemSerializer<BaseThroughput?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseThroughput? {
        // A non-object element makes the cast throw ClassCastException.
        return json?.run { JsonBaseThroughput(this as JsonObject) }
    }

    override fun serialize(
        src: BaseThroughput?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(KeyNames.saveBytesHistogram, saveBytesHistogram)
            }
        }
    }

    private class JsonBaseThroughput(json: JsonObject): BaseThroughput {
        /**
         * There is no default here, so the key must be present: get returns null for a missing
         * key, and the asBoolean call then throws NullPointerException.
         */
        override val saveBytesHistogram: Boolean = json.get(KeyNames.saveBytesHistogram).asBoolean
    }

    private companion object KeyNames {
        const val saveBytesHistogram = "saveBytesHistogram"
    }

}
