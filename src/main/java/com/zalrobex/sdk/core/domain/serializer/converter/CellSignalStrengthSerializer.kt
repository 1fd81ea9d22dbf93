/*
 * Writes a CellData signal as a flat JSON object holding the source value plus dbm and asuLevel;
 * there is only a serialize direction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.CellData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CellSignalStrengthSerializer : JsonSerializer<CellData> {
    object KeyNames {
        val sourceKey = "source"
        val dbmKey = "dbm"
        val asuLevelKey = "asuLevel"
        val levelKey = "level"
    }

    override fun serialize(src: CellData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            addProperty(KeyNames.sourceKey, src.source.value)

            // Int.MAX_VALUE is treated as no value: a dbm of Int.MAX_VALUE leaves out the key,
            // while -95 is written as is, and asuLevel below follows the same rule.
            src.dbm.takeIf { it != Int.MAX_VALUE }?.let {
                addProperty(KeyNames.dbmKey, it)
            }

            src.asuLevel.takeIf { it != Int.MAX_VALUE }?.let {
                addProperty(KeyNames.asuLevelKey, it)
            }
        }
    }

}
