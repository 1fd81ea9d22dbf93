/*
 * Converts a WCDMA cell identity to and from a Gson JsonObject. On output it always writes source,
 * mcc and mnc, and adds the cell details only when the cell id is set. On input the object is
 * wrapped in JsonCellIdentity, which reads every key at construction. Missing integers become
 * Int.MAX_VALUE and missing names become null, so fields left out on output come back as those
 * markers.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

class WcdmaCellIdentitySerializer: ItemSerializer<WcdmaCellIdentity> {

    /**
     * The cast throws ClassCastException when the element is not a JSON object, such as an array
     * or a primitive.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WcdmaCellIdentity = JsonCellIdentity(json as JsonObject)

    override fun serialize(
        src: WcdmaCellIdentity,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = JsonObject()
        json.addProperty("source", src.source.value)
        json.addProperty("mcc", src.mcc)
        json.addProperty("mnc", src.mnc)
        // Cell details are only written when the cell id is known
        if (src.cellId < Int.MAX_VALUE) {
            json.addProperty("cid", src.cellId)
            json.addProperty("lac", src.locationAreaCode)
            json.addProperty("psc", src.primaryScramblingCode)
            // uarfcn is written only when OSVersionUtils.isGreaterOrEqualThanNougat() returns
            // true; otherwise the key is absent and reads back as Int.MAX_VALUE.
            if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                json.addProperty("uarfcn", src.uarfcn)
            }
        }

        // A null name writes no key at all, and JsonCellIdentity maps the absent key back to null.
        src.operatorNameShort?.apply {
            json.addProperty("operatorNameShort", this)
        }
        src.operatorNameLong?.apply {
            json.addProperty("operatorNameLong", this)
        }

        return json
    }


    class JsonCellIdentity(json: JsonObject): WcdmaCellIdentity {
        /**
         * A missing "source" key yields CellSource.Unknown; a present key is read as an Int and
         * passed to CellSource.fromValue.
         */
        override val source: CellSource = json["source"]?.let { CellSource.fromValue(it.asInt) } ?: CellSource.Unknown
        /**
         * Example: {"source":1,"mcc":214,"mnc":7} with no "cid" gives cellId Int.MAX_VALUE, so
         * serializing it again skips cid, lac, psc and uarfcn.
         */
        override val cellId: Int = if (json.has("cid")) json["cid"].asInt else Int.MAX_VALUE
        override val locationAreaCode: Int = if (json.has("lac")) json["lac"].asInt else Int.MAX_VALUE
        override val mcc: Int = if (json.has("mcc")) json["mcc"].asInt else Int.MAX_VALUE
        override val mnc: Int = if (json.has("mnc")) json["mnc"].asInt else Int.MAX_VALUE
        override val primaryScramblingCode: Int = if (json.has("psc")) json["psc"].asInt else Int.MAX_VALUE

        override val uarfcn: Int = if (json.has("uarfcn")) json["uarfcn"].asInt else Int.MAX_VALUE
        override val operatorNameShort: String? = if (json.has("operatorNameShort")) json["operatorNameShort"].asString else null
        override val operatorNameLong: String? = if (json.has("operatorNameLong")) json["operatorNameLong"].asString else null
    }
}
