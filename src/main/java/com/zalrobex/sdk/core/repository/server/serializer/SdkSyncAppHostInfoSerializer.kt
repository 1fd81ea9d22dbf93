/*
 * Gson serializer that turns a SyncAppHostInfo into a flat JSON object holding the app version,
 * package name, target SDK, granted permissions and debuggable flag. A null source produces an
 * empty object, not JSON null.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.SyncAppHostInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SdkSyncAppHostInfoSerializer : JsonSerializer<SyncAppHostInfo> {

    companion object {
        /**
         * A single shared Gson, built on first use, used only to turn the permission list into a
         * JSON array.
         */
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonBuilder().create()
        }

        private val gson: Gson by gsonLazy
        /**
         * The TypeToken keeps the String element type that erasure would otherwise drop from the
         * list type.
         */
        private val listType: Type = object : TypeToken<List<String>>() {}.type
    }

    override fun serialize(
        src: SyncAppHostInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            src?.also { info ->
                addProperty("appVersion", info.getAppVersion())
                addProperty("packageName", info.getPackageName())
                addProperty("targetSdk", info.getTargetSdk())
                add("grantedPermissions", gson.toJsonTree(info.getGrantedPermissions(), listType))
                addProperty("debug", info.isDebuggable())
            }
        }
    }
}
