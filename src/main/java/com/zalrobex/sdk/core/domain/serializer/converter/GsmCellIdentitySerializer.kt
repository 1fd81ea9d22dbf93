/*
 * Converts a GSM cell identity to and from a Gson JsonObject. serialize always writes source, mcc
 * and mnc, and writes cid and lac only when cid is below Int.MAX_VALUE. It adds arfcn and bsic on
 * top of those only when OSVersionUtils reports Nougat or newer, and adds the operator names only
 * when they are non-null. deserialize wraps the object in the nested GsmCellIdentity, which reads
 * every field once at construction and uses Int.MAX_VALUE for any missing number, so keys left out
 * by serialize come back as Int.MAX_VALUE.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class GsmCellIdentitySerializer : ItemSerializer<GsmCellIdentity> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): com.zalrobex.weplansdk.GsmCellIdentity {
        // The cast throws ClassCastException when the element is not a JSON object, for example an
        // array or a primitive.
        return GsmCellIdentity(json as JsonObject)
    }

    override fun serialize(src: com.zalrobex.weplansdk.GsmCellIdentity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            addProperty("source", src.source.value)
            addProperty("mcc", src.mcc)
            addProperty("mnc", src.mnc)
            // Int.MAX_VALUE is the value the reader uses for a missing cid, so an identity with
            // cid 2147483647 loses cid, lac, arfcn and bsic from the output even if lac holds a
            // real number.
            if (src.cid < Int.MAX_VALUE) {
                addProperty("cid", src.cid)
                addProperty("lac", src.lac)
                // Before Nougat the arfcn and bsic keys are absent, and reading the object back
                // yields Int.MAX_VALUE for both.
                if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    addProperty("arfcn", src.arfcn)
                    addProperty("bsic", src.bsic)
                }
            }
            src.operatorNameShort?.let {
                addProperty("operatorNameShort", it)
            }
            src.operatorNameLong?.let {
                addProperty("operatorNameLong", it)
            }
        }
    }

    /**
     * This shares its simple name with the interface it implements, which is why the signatures
     * above spell out com.zalrobex.weplansdk.GsmCellIdentity.
     */
    class GsmCellIdentity(jsonObject: JsonObject) : com.zalrobex.weplansdk.GsmCellIdentity {
        /**
         * A missing "source" key gives CellSource.Unknown; a present value goes through
         * CellSource.fromValue.
         */
        override val source: CellSource =
            jsonObject.get("source")?.asInt?.let { CellSource.fromValue(it) } ?: CellSource.Unknown
        /**
         * A key that is present but not numeric makes Gson throw here, during construction inside
         * deserialize.
         */
        override val cid: Int =
            jsonObject.get("cid")?.asInt ?: Int.MAX_VALUE
        override val lac: Int =
            jsonObject.get("lac")?.asInt ?: Int.MAX_VALUE
        override val mcc: Int =
            jsonObject.get("mcc")?.asInt ?: Int.MAX_VALUE
        override val mnc: Int =
            jsonObject.get("mnc")?.asInt ?: Int.MAX_VALUE
        override val arfcn: Int =
            jsonObject.get("arfcn")?.asInt ?: Int.MAX_VALUE
        override val bsic: Int =
            jsonObject.get("bsic")?.asInt ?: Int.MAX_VALUE
        override val operatorNameShort: String? =
            jsonObject.get("operatorNameShort")?.asString
        override val operatorNameLong: String? =
            jsonObject.get("operatorNameLong")?.asString
    }
}
