/*
 * Converts PhoneCallDimensions to and from JSON. The shared EventualDatableKpiSerializer handles
 * the common fields, and this class adds or reads the volte, voWifi and neighbouringCells keys.
 * Each of the three keys can be switched off for writing through the constructor flags. Reading
 * wraps the parsed base info in DeserializedPhoneCallInfo, which delegates the common members to
 * it and reads the three keys from the same JSON object.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.EventualDatableInfo
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NeighbourCellIdentity
import com.zalrobex.weplansdk.NeighbourCellSignal
import com.zalrobex.weplansdk.PhoneCallDimensions
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PhoneCallEventualDatableInfoSerializer(
    private val volteEnabled: Boolean = true,
    private val voWifiEnabled: Boolean = true,
    private val neighbouringCellsEnabled: Boolean = true
) : ItemSerializer<PhoneCallDimensions> {

    companion object {
        private val defaultKpiSerializer = EventualDatableKpiSerializer()
        private val gsonLazy = lazy {
            GsonFactory.get(
                listOf(
                    NeighbourCell::class.java
                )
            )
        }

        private val gson: Gson
            get() = gsonLazy.value
    }

    override fun serialize(
        src: PhoneCallDimensions?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        var json: JsonObject? = null
        if (src != null) {
            // A null src returns null. The base result is cast straight to JsonObject, so a null
            // or non-object result throws here.
            json =
                defaultKpiSerializer.serialize(src, typeOfSrc, context) as JsonObject

            if (volteEnabled) {
                json.addProperty("volte", src.volteAvailable)
            }

            if (voWifiEnabled) {
                json.addProperty("voWifi", src.voWifiAvailable)
            }

            if (neighbouringCellsEnabled) {
                // The list type keeps the generic element type of the neighbour cells when they
                // are serialized.
                json.add(
                    "neighbouringCells",
                    gson.toJsonTree(src.neighbouringCells, NeighbourCell.listType.type)
                )
            }
        }

        return json
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PhoneCallDimensions? {
        return json?.let {
            val eventualDatableInfo = defaultKpiSerializer.deserialize(json, typeOfT, context)
            // If the base serializer cannot build the common info, the whole result is null. A
            // json that is not an object throws at the cast.
            if (eventualDatableInfo != null) {
                DeserializedPhoneCallInfo(it as JsonObject, eventualDatableInfo)
            } else {
                null
            }
        }
    }

    class DeserializedPhoneCallInfo(
        json: JsonObject,
        private val eventualDatableInfo: EventualDatableInfo
    ) : PhoneCallDimensions, EventualDatableInfo by eventualDatableInfo {

        /**
         * Missing keys read as false, so JSON written with a flag switched off reads back as not
         * available.
         */
        override val volteAvailable: Boolean = (json.get("volte")?.asBoolean ?: false)
        override val voWifiAvailable: Boolean = (json.get("voWifi")?.asBoolean ?: false)

        /**
         * Parsed with the companion Gson. A missing key gives an empty list rather than null.
         */
        override val neighbouringCells: List<NeighbourCell<NeighbourCellIdentity, NeighbourCellSignal>>
            = json.get("neighbouringCells")?.asJsonArray?.let {
                gson.fromJson(it, NeighbourCell.listType.type)
            } ?: emptyList()

    }
}
