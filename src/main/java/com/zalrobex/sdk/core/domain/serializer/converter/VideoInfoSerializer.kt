/*
 * Converts VideoInfo to and from a four-key JsonObject holding mediaUri, width, height and
 * pixelWidthHeightRatio. Deserialization wraps the object in VideoInfoJson, which reads each key
 * when constructed and substitutes the matching VideoInfo.default field when a key is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.VideoInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class VideoInfoSerializer : ItemSerializer<VideoInfo> {

    class VideoInfoJson(json: JsonObject) : VideoInfo {

        override val mediaUri: String =
            json["mediaUri"]?.asString ?: VideoInfo.default.mediaUri
        override val width: Int =
            json["width"]?.asInt ?: VideoInfo.default.width
        override val height: Int =
            json["height"]?.asInt ?: VideoInfo.default.height
        override val pixelWidthHeightRatio: Float =
            json["pixelWidthHeightRatio"]?.asFloat ?: VideoInfo.default.pixelWidthHeightRatio
    }

    override fun serialize(
        src: VideoInfo?,
        typeOfT: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // Null input gives null; the key names match those that VideoInfoJson reads back.
        return src?.let { event ->
            JsonObject().apply {
                addProperty("mediaUri", event.mediaUri)
                addProperty("width", event.width)
                addProperty("height", event.height)
                addProperty("pixelWidthHeightRatio", event.pixelWidthHeightRatio)
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): VideoInfo? =
        json?.let {
            // The cast throws ClassCastException when the element is not a JSON object, while null
            // input returns null.
            VideoInfoJson(it as JsonObject)
        }

    companion object

}
