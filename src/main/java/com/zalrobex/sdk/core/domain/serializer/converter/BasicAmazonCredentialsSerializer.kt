/*
 * Converts AmazonCredentials to and from a JsonObject holding the access key, the secret and the
 * expiry. The expiry is stored as the millis of its WeplanDate and rebuilt with
 * WeplanDate(millis). Each missing field falls back on its own to DefaultCredentialsOld, so a
 * partial object mixes stored and default values.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AmazonCredentials
import com.zalrobex.weplansdk.CredentialsDefaults.DefaultCredentialsOld
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class BasicAmazonCredentialsSerializer: ItemSerializer<AmazonCredentials?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AmazonCredentials? {
        return json?.run { JsonAmazonCredentials(this as JsonObject) }
    }

    override fun serialize(
        src: AmazonCredentials?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(KeyNames.accessKey, key)
                addProperty(KeyNames.secretKey, secret)
                addProperty(KeyNames.expiresAt, expireDate.millis)
            }
        }
    }

    /**
     * Fields are read once at construction. A JSON null value, as opposed to a missing key, makes
     * asString or asLong throw instead of falling back.
     */
    private class JsonAmazonCredentials(json: JsonObject): AmazonCredentials {
        override val key: String = json.get(KeyNames.accessKey)?.asString ?: DefaultCredentialsOld.key
        override val secret: String = json.get(KeyNames.secretKey)?.asString ?: DefaultCredentialsOld.secret
        override val expireDate: WeplanDate = json.get(KeyNames.expiresAt)?.asLong?.run { WeplanDate(this) } ?: DefaultCredentialsOld.expireDate
    }

    private companion object KeyNames {
        /**
         * The JSON names differ from the constant names: the access key is written as "key" and
         * the secret as "secret".
         */
        const val accessKey = "key"
        const val secretKey = "secret"
        const val expiresAt = "expiresAt"
    }
}
