/*
 * Converts a stream error snapshot to and from a flat JSON object. The snapshot holds elapsed
 * milliseconds, transferred bytes and progress, and both directions read and write these
 * properties directly, without Gson.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StreamError
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SpeedTestStreamErrorSerializer : ItemSerializer<StreamError> {

    override fun serialize(src: StreamError?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty("snapshotMillis", snapshotMillis)
                addProperty("snapshotBytes", snapshotBytes)
                addProperty("progress", progress)
            }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): StreamError? {
        return json?.run {
            // A null input returns null before this point; a non-object element makes the cast
            // throw.
            JsonStreamError(json as JsonObject)
        }
    }

    class JsonStreamError(json: JsonObject): StreamError {
        /**
         * Each missing key reads as zero, so {} becomes an error at 0 ms, 0 bytes and 0.0
         * progress.
         */
        override val snapshotMillis: Long = json["snapshotMillis"]?.asLong ?: 0L
        override val snapshotBytes: Long = json["snapshotBytes"]?.asLong ?: 0L
        override val progress: Double = json["progress"]?.asDouble ?: 0.0
    }

    companion object
}
