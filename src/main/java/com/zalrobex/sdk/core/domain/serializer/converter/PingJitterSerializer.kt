/*
 * Writes ping jitter statistics as min, max and avg rounded to three decimals, and reads them back
 * through PingJitter. -1.0 acts as the missing-value marker: a jitter with any field at -1.0 is
 * written as an empty object. PingJitter turns each absent or unparsable field into -1.0, so such
 * a jitter reads back with all three fields at -1.0.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Jitter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingJitterSerializer : ItemSerializer<Jitter> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Jitter {
        return PingJitter(json as JsonObject)
    }

    private fun Jitter.isValid(): Boolean {
        return min != -1.0 && max != -1.0 && avg != -1.0
    }

    override fun serialize(
        src: Jitter,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {

        return JsonObject().apply {
            if (src.isValid()) {
                addProperty("min", formatDecimals(src.min))
                addProperty("max", formatDecimals(src.max))
                addProperty("avg", formatDecimals(src.avg))
            }
        }
    }

    /**
     * Rounds through text: 12.34567 formats as "12.346", or as "12,346" under a comma-decimal
     * locale, which the replace turns back into 12.346. Any failure returns -1.0.
     */
    private fun formatDecimals(
        number: Double,
        decimals: Int = 3
    ): Double {
        return try {
            String.format("%.${decimals}f", number).replace(",", ".").toDouble()
        } catch (exc: Exception) {
            -1.0
        }
    }

    class PingJitter(json: JsonObject) : Jitter {
        override val min: Double = json.readValue("min")
        override val max: Double = json.readValue("max")
        override val avg: Double = json.readValue("avg")

        /**
         * Only NumberFormatException is caught here. An absent key gives -1.0 without throwing.
         */
        private fun JsonObject.readValue(key: String): Double {
            return try {
                if (has(key)) {
                    this.get(key).asDouble
                } else -1.0
            } catch (e: NumberFormatException) {
                -1.0
            }
        }

    }


}
