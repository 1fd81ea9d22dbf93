/*
 * Converts MobilityIntervalSettings to and from a flat Gson JSON object with one key per setting.
 * serialize writes every property, and deserialize wraps the object in
 * JsonMobilityIntervalSettings. That class reads each key once at construction and uses the
 * matching value from MobilityIntervalSettings.Defaults for any missing key. Both sides must use
 * the same key strings: if a key is renamed on one side only, that setting quietly goes back to
 * its default on the next read.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.MobilityIntervalSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class MobilityIntervalSettingsSerializer : ItemSerializer<MobilityIntervalSettings> {

    companion object {}

    override fun serialize(src: MobilityIntervalSettings?, type: Type?,
                           context: JsonSerializationContext?): JsonElement? {
        // A null source gives null, not an empty object, so callers must handle a null result.
        return src?.let {
            JsonObject()
                .apply {
                    // isEnabled is written under the key "enabled", and the reader uses the same
                    // key.
                    addProperty("enabled", it.isEnabled)
                    addProperty("minWindowMobilityChange", it.minWindowMobilityChange)

                    addProperty("hintMaxTimeCellMinutes", it.hintMaxTimeCellMinutes)
                    addProperty("hintNeighboringCellsMin", it.hintNeighboringCellsMin)
                    addProperty("hintCellsMinForInVehicle", it.hintCellsMinForInVehicle)
                    addProperty("hintCellsMaxForStill", it.hintCellsMaxForStill)
                    addProperty("hintConcentratedCellsMinForInVehicle", it.hintConcentratedCellsMinForInVehicle)

                    addProperty("triggerLockGpsSpeed", it.triggerLockGpsSpeed)
                    addProperty("unlockStillLocationDistance", it.unlockStillLocationDistance)
                }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?,
                             context: JsonDeserializationContext?): MobilityIntervalSettings? {
        return json?.let {
            // The cast needs a JSON object; a JSON array or primitive throws ClassCastException.
            JsonMobilityIntervalSettings(it as JsonObject)
        }
    }

    class JsonMobilityIntervalSettings(json: JsonObject): MobilityIntervalSettings {
        override val isEnabled: Boolean =
            json["enabled"]?.asBoolean?: MobilityIntervalSettings.Defaults.isEnabled

        /**
         * Example: for {"enabled": true}, isEnabled is true and this property and all the ones
         * below take their Defaults values.
         */
        override val minWindowMobilityChange: Int =
            json["minWindowMobilityChange"]?.asInt?: MobilityIntervalSettings.Defaults.minWindowMobilityChange

        override val hintMaxTimeCellMinutes: Int =
            json["hintMaxTimeCellMinutes"]?.asInt?: MobilityIntervalSettings.Defaults.hintMaxTimeCellMinutes

        override val hintNeighboringCellsMin: Int =
            json["hintNeighboringCellsMin"]?.asInt?: MobilityIntervalSettings.Defaults.hintNeighboringCellsMin

        override val hintCellsMinForInVehicle: Int =
            json["hintCellsMinForInVehicle"]?.asInt?: MobilityIntervalSettings.Defaults.hintCellsMinForInVehicle

        override val hintCellsMaxForStill: Int =
            json["hintCellsMaxForStill"]?.asInt?: MobilityIntervalSettings.Defaults.hintCellsMaxForStill

        override val hintConcentratedCellsMinForInVehicle: Int =
            json["hintConcentratedCellsMinForInVehicle"]?.asInt?: MobilityIntervalSettings.Defaults.hintConcentratedCellsMinForInVehicle

        /**
         * This is the only setting read with asDouble, so a fractional speed written by serialize
         * is read back whole, not cut to an integer.
         */
        override val triggerLockGpsSpeed: Double =
            json["triggerLockGpsSpeed"]?.asDouble?: MobilityIntervalSettings.Defaults.triggerLockGpsSpeed

        override val unlockStillLocationDistance: Int =
            json["unlockStillLocationDistance"]?.asInt?: MobilityIntervalSettings.Defaults.unlockStillLocationDistance
    }
}
