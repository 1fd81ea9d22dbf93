/*
 * Converts WifiProviderSettings to and from a flat JSON object with four keys. Deserializing reads
 * each key once in ProviderSettingsImpl and uses the matching WifiProviderSettings.Defaults value
 * when a key is absent, while serializing writes all four keys.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.WifiProviderSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class WifiProviderSettingsSerializer: ItemSerializer<WifiProviderSettings> {

    class ProviderSettingsImpl(json: JsonObject): WifiProviderSettings {
        override val ssidInfoEnabled: Boolean = json.get("ssidInfoEnabled")?.asBoolean ?: WifiProviderSettings.Defaults.ssidInfoEnabled
        /**
         * The date is stored as the long from WeplanDate.millis and rebuilt with WeplanDate(long),
         * and a missing key gives the default date.
         */
        override val databaseUpdate: WeplanDate = json.get("databaseUpdateMillis")?.let {
            WeplanDate(it.asLong)
        } ?: WifiProviderSettings.Defaults.databaseUpdate
        override val unknownWifiValidDays: Int = json.get("unknownWifiValidDays")?.asInt ?: WifiProviderSettings.Defaults.unknownWifiValidDays
        override val updateOnInvalidation: Boolean = json.get("updateOnInvalidation")?.asBoolean ?: WifiProviderSettings.Defaults.updateOnInvalidation
    }

    /**
     * A null input gives null, and an element that is not an object fails the cast with
     * ClassCastException.
     */
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): WifiProviderSettings? = json?.run {
        ProviderSettingsImpl(this as JsonObject)
    }

    /**
     * Unlike WebSettingsSerializer, this returns null for a null src instead of an empty object.
     */
    override fun serialize(src: WifiProviderSettings?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? = src?.run {
        JsonObject().apply {
            addProperty("ssidInfoEnabled", ssidInfoEnabled)
            addProperty("databaseUpdateMillis", databaseUpdate.millis)
            addProperty("unknownWifiValidDays", unknownWifiValidDays)
            addProperty("updateOnInvalidation", updateOnInvalidation)
        }
    }
}
