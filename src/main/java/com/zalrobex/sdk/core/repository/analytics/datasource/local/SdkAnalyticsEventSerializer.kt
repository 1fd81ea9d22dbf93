/*
 * Converts analytics events to and from a local JSON form that holds a name, a list of params and
 * a timestamp in milliseconds. Serializing writes params through a companion Gson that routes
 * every EventParam to ParamSerializer, which writes each one as an object with type, key and
 * value. Deserializing wraps the object in JsonAnalyticsEvent, which reads every property once, at
 * construction, and parses params back through that same Gson. Only string and long params come
 * back; anything else is dropped.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.local

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.EventParam
import com.zalrobex.weplansdk.ParamType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SdkAnalyticsEventSerializer: ItemSerializer<AnalyticsEvent> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AnalyticsEvent? {
        return if (json == null) {
            null
        } else {
            // The cast throws ClassCastException when the element is an array or a primitive
            // rather than an object.
            JsonAnalyticsEvent(json as JsonObject)
        }
    }

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return if (src == null) {
            null
        } else {
            @Suppress("RedundantUnitExpression")
            with(JsonObject()) {
                addProperty("name", src.name)
                // Going through the companion gson with listType makes each element use
                // ParamSerializer instead of reflective field mapping.
                add("params", gson.toJsonTree(src.params, listType))
                addProperty("timestamp", src.date.millis)
                this
            }
        }
    }

    /**
     * Missing fields fall back rather than fail: no name gives an empty string, no params gives an
     * empty list, and no timestamp gives millis 0.
     */
    class JsonAnalyticsEvent(json: JsonObject) : AnalyticsEvent {
        override val name = json["name"]?.asString.orEmpty()
        /**
         * getAsJsonArray casts the member, so a params value that is present but is not an array
         * throws instead of falling back to the empty list.
         */
        override val params: List<EventParam<Any>> = json.getAsJsonArray("params")
            ?.asJsonArray
            ?.let { gson.fromJson<List<EventParam<Any>>>(it, listType) }
            ?: emptyList()

        override val date: WeplanDate =
            when (val timestamp = json["timestamp"]) {
                null -> WeplanDate(millis = 0L)
                else -> WeplanDate(millis = timestamp.asLong)
            }
    }

    class ParamSerializer: ItemSerializer<EventParam<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): EventParam<Any>? {
            val jsonObject = json as? JsonObject ?: return null
            // A missing type ends as Unknown, which makes this method return null.
            val type = jsonObject["type"]?.asString?.let { ParamType.fromString(it) } ?: ParamType.Unknown
            // A param without a key is not restored.
            val key = jsonObject["key"]?.asString ?: return null
            @Suppress("UNCHECKED_CAST")
            return when (type) {
                ParamType.StringValue -> {
                    // A string param with no value makes the !! throw NullPointerException rather
                    // than return null.
                    val stringValue = jsonObject["value"]?.asString!!
                    EventParam.StringParam(key, stringValue) as EventParam<Any>
                }
                ParamType.LongValue -> {
                    val longValue = jsonObject["value"]?.asLong!!
                    EventParam.LongParam(key, longValue) as EventParam<Any>
                }
                // Unknown params are not restored, even though serialize writes them.
                ParamType.Unknown -> null
            }
        }

        override fun serialize(
            src: EventParam<Any>?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            if (src == null) return null
            @Suppress("RedundantUnitExpression")
            return with(JsonObject()) {
                // The type's value string is written so deserialize can map it back through
                // ParamType.fromString.
                addProperty("type", src.type.value)
                addProperty("key", src.key)
                when (src.type) {
                    ParamType.StringValue -> {
                        addProperty("value", src.value as String)
                    }

                    ParamType.LongValue -> {
                        addProperty("value", src.value as Long)
                    }
                    // Unknown values are kept only as their toString text, and deserialize drops
                    // them.
                    ParamType.Unknown -> addProperty("value", src.value.toString())
                }
                this
            }
        }
    }

    companion object {
        /**
         * A type hierarchy adapter matches the EventParam subclasses too, such as StringParam and
         * LongParam, not just the base type.
         */
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(EventParam::class.java, ParamSerializer())
            .create()
        /**
         * The TypeToken keeps the generic element type at runtime so Gson applies the EventParam
         * adapter to each list element.
         */
        private val listType = object : TypeToken<List<EventParam<Any>>>() {}.type
    }
}
