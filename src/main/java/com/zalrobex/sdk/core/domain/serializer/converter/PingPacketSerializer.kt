/*
 * Converts ping packet counts (transmitted, received, loss and time) to a flat JSON object and
 * back. Both directions use the same four keys, so the output of serialize can be passed to
 * deserialize.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Packet
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingPacketSerializer : ItemSerializer<Packet> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Packet {
        return PingPacket(json as JsonObject)
    }

    override fun serialize(
        src: Packet,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            addProperty("transmitted", src.transmitted)
            addProperty("received", src.received)
            addProperty("loss", src.loss)
            addProperty("time", src.time)
        }
    }

    /**
     * Every key is required and read at construction. A missing key makes get return null, and the
     * following asInt or asDouble call throws, unlike the -1.0 defaults in PingJitter.
     */
    class PingPacket(json: JsonObject) : Packet {

        override val transmitted: Int = json["transmitted"].asInt
        override val received: Int = json["received"].asInt
        override val loss: Double = json["loss"].asDouble
        override val time: Int = json["time"].asInt


    }


}
