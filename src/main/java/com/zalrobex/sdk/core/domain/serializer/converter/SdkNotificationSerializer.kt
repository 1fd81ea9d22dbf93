/*
 * Converts SdkNotificationInfo to and from a Gson JsonObject keyed iconResourceId, title and body.
 * serialize copies the three values out, and deserialize wraps the object in
 * DeserializedSdkNotificationInfo, which reads each key once when it is built, so later changes to
 * that JsonObject are not seen. Null input gives null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.R
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SdkNotificationSerializer : ItemSerializer<SdkNotificationInfo> {

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): SdkNotificationInfo? {
        // The element must be a JSON object, because any other element makes the cast throw
        // ClassCastException.
        return json?.let { DeserializedSdkNotificationInfo(it as JsonObject) }
    }

    override fun serialize(
        src: SdkNotificationInfo?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("iconResourceId", src.iconResourceId)
                addProperty("title", src.title)
                addProperty("body", src.body)
            }
        }
    }

    class DeserializedSdkNotificationInfo(jsonObject: JsonObject) : SdkNotificationInfo {

        // Missing fields fall back to the default notification values
        override val iconResourceId: Int =
            jsonObject.get("iconResourceId")?.asInt ?: R.drawable.sdk_notification_white_logo

        /**
         * These key names match the ones written by serialize, so a serialized value reads back
         * with the same title, body and icon.
         */
        override val title: String = jsonObject.get("title")?.asString
            ?: SdkNotificationInfo.default.title
        override val body: String = jsonObject.get("body")?.asString
            ?: SdkNotificationInfo.default.body
    }
}
