/*
 * Converts a SimConnectionStatus to a flat Gson JsonObject of strings and integer codes, and back
 * again. serialize reads each getter and writes its value under a key from the companion object.
 * deserialize wraps the object in JsonSimConnectionStatus, which parses each field lazily on its
 * first getter call instead of up front. Subscription type and network preference travel as the
 * integers from getValue() and are restored through their get lookups, so both directions must
 * share the same keys and codes.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NetworkPreference
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.SubscriptionType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SimConnectionStatusSerializer: ItemSerializer<SimConnectionStatus> {

    override fun serialize(
        src: SimConnectionStatus?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null status yields a null element rather than an empty object.
        src ?: return null

        return JsonObject().apply {
            addProperty(JSON_SUBSCRIPTION_TYPE, src.getSubscriptionType().getValue())
            addProperty(JSON_SIM_OPERATOR_NAME, src.getSimOperatorName())
            addProperty(JSON_SIM_OPERATOR, src.getSimOperator())
            // The SIM country ISO is stored under the key constant JSON_SIM_STATE, whose text is
            // "simCountryIso"; lazySimCountryIso reads it back from the same key.
            addProperty(JSON_SIM_STATE, src.getSimCountryIso())
            addProperty(JSON_NETWORK_OPERATOR_NAME, src.getNetworkOperatorName())
            addProperty(JSON_NETWORK_OPERATOR, src.getNetworkOperator())
            addProperty(JSON_NETWORK_COUNTRY_ISO, src.getNetworkCountryIso())
            addProperty(JSON_NETWORK_COUNTRY_ISO, src.getNetworkCountryIso())
            addProperty(JSON_LATEST_NETWORK_COUNTRY_ISO, src.getLatestNetworkCountryIso())
            addProperty(JSON_NETWORK_PREFERENCE, src.getPreferredNetwork().getValue())
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SimConnectionStatus? {
        json ?: return null

        // The cast throws ClassCastException for an array or primitive; no field is parsed here,
        // so a bad field surfaces only when its getter runs.
        return JsonSimConnectionStatus(json as JsonObject)
    }

    /**
     * Each lazy value reads the captured json once and caches it. Fields read without a null check
     * (subscription type, both operator names and codes) are required: an absent key makes
     * json[...] return null, and the getter throws on its first call. The country ISO fields
     * default to an empty string when missing.
     */
    private class JsonSimConnectionStatus(json: JsonObject): SimConnectionStatus {

        private val lazySubscriptionType by lazy {
            SubscriptionType.get(json[JSON_SUBSCRIPTION_TYPE].asInt)
        }
        private val lazySimOperatorName by lazy {
            json[JSON_SIM_OPERATOR_NAME].asString
        }
        private val lazySimOperator by lazy {
            json[JSON_SIM_OPERATOR].asString
        }
        private val lazySimCountryIso by lazy {
            json[JSON_SIM_STATE]?.asString ?: ""
        }
        private val lazyNetworkOperatorName by lazy {
            json[JSON_NETWORK_OPERATOR_NAME].asString
        }
        private val lazyNetworkOperator by lazy {
            json[JSON_NETWORK_OPERATOR].asString
        }
        private val lazyNetworkCountryIso by lazy {
            json[JSON_NETWORK_COUNTRY_ISO]?.asString ?: ""
        }
        private val lazyLatestNetworkCountryIso by lazy {
            json[JSON_LATEST_NETWORK_COUNTRY_ISO]?.asString ?: ""
        }
        /**
         * For example, {"preferredNetwork": 3} gives NetworkPreference.get(3); without the key, or
         * if the lookup yields null, the result is NetworkPreference.Unknown.
         */
        private val lazyPreferredNetwork by lazy {
            json[JSON_NETWORK_PREFERENCE]?.asInt?.let { condition ->
                NetworkPreference.get(condition)
            } ?: NetworkPreference.Unknown
        }

        override fun getSubscriptionType(): SubscriptionType = lazySubscriptionType
        override fun getSimOperatorName(): String = lazySimOperatorName
        override fun getSimOperator(): String = lazySimOperator

        override fun getSimCountryIso(): String = lazySimCountryIso
        override fun getNetworkOperatorName(): String = lazyNetworkOperatorName
        override fun getNetworkOperator(): String = lazyNetworkOperator
        override fun getNetworkCountryIso(): String = lazyNetworkCountryIso
        override fun getLatestNetworkCountryIso(): String = lazyLatestNetworkCountryIso
        override fun getPreferredNetwork(): NetworkPreference = lazyPreferredNetwork
    }

    /**
     * These key strings are the stored JSON format, so renaming one leaves previously written data
     * unreadable under the new name.
     */
    companion object {
        // SimConnectionStatus
        private const val JSON_SUBSCRIPTION_TYPE = "subscriptionType"
        private const val JSON_SIM_OPERATOR_NAME = "simOperatorName"
        private const val JSON_SIM_OPERATOR = "simOperator"
        private const val JSON_SIM_STATE = "simCountryIso"
        private const val JSON_NETWORK_OPERATOR_NAME = "networkOperatorName"
        private const val JSON_NETWORK_OPERATOR = "networkOperator"
        private const val JSON_NETWORK_COUNTRY_ISO = "networkCountryIso"
        private const val JSON_LATEST_NETWORK_COUNTRY_ISO = "latestNetworkCountryIso"
        private const val JSON_NETWORK_PREFERENCE = "preferredNetwork"
    }
}
