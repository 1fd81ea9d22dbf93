/*
 * Converts KpiSyncPolicy to and from Gson JSON objects. serialize always writes both times,
 * itemLimit and the serialization method's numeric value, and writes collectionLimit only when it
 * is positive. deserialize wraps the object in JsonKpiSyncPolicy, whose getters parse their key on
 * first call and cache the result. So a missing timeNetwork, timeWifi or itemLimit throws from its
 * getter, not from deserialize.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.KpiSyncPolicy
import com.zalrobex.weplansdk.SerializationMethod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class KpiSyncPolicySerializer : ItemSerializer<KpiSyncPolicy> {
    companion object

    class JsonKpiSyncPolicy(json: JsonObject) : KpiSyncPolicy {

        private val timeNetworkValue by lazy { json.get("timeNetwork").asLong }
        private val timeWifiValue by lazy { json.get("timeWifi").asLong }
        private val itemLimitValue by lazy { json.get("itemLimit").asInt }
        /**
         * This key is optional: an absent key reads as 0, the same value that serialize leaves
         * out.
         */
        private val collectionLimitValue by lazy { json.get("collectionLimit")?.asInt ?: 0 }
        /**
         * An absent key yields SerializationMethod.Unknown. A present number goes through
         * fromValue, the counterpart of the .value that serialize writes.
         */
        private val serializationMethodValue by lazy {
            json.get("serializationMethod")?.asInt?.let { SerializationMethod.fromValue(it) } ?: SerializationMethod.Unknown
        }

        override fun getTimeNetwork(): Long = timeNetworkValue

        override fun getTimeWifi(): Long = timeWifiValue

        override fun getItemLimit(): Int = itemLimitValue

        override fun getCollectionLimit(): Int = collectionLimitValue

        override fun getSerializationMethod(): SerializationMethod = serializationMethodValue
    }

    override fun serialize(src: KpiSyncPolicy?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("timeNetwork", src.getTimeNetwork())
            addProperty("timeWifi", src.getTimeWifi())
            addProperty("itemLimit", src.getItemLimit())
            // Collection limit is only written when it is positive
            src.getCollectionLimit().takeIf { it > 0 }?.also { addProperty("collectionLimit", it) }
            addProperty("serializationMethod", src.getSerializationMethod().value)
        }
    }

    /**
     * Null input yields null, and an element that is not a JSON object fails the cast.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KpiSyncPolicy? =
        json?.let { (json as JsonObject).let { js -> JsonKpiSyncPolicy(js) } }
}
