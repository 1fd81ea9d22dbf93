/*
 * Converts WebSettings to and from Gson JSON trees. Deserializing wraps the incoming object in
 * WebSettingsImpl, which reads every value once in its constructor and falls back to the
 * WebSettings or WebAnalysisSettings defaults for each absent key. Serializing writes the shared
 * values inside a nested "base" object and writes each network profile under its own sibling key.
 * Both directions send profiles through the companion's lazily built Gson, which has
 * WebAnalysisSettingsSerializer registered, so that serializer owns the profile layout. The URL
 * list goes through the shared TypeToken so that Gson sees its element type.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.zalrobex.weplansdk.WebSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WebSettingsSerializer: ItemSerializer<WebSettings> {

    /**
     * All values are resolved once at construction, so later getters never read the JsonObject
     * again.
     */
    class WebSettingsImpl(json: JsonObject): WebSettings {

        /**
         * This is null when the input has no "base" entry, and then urlList, banTimeMinutes and
         * syncTimingInfo all take their WebSettings.Defaults values.
         */
        private val baseJson = json.get(BASE)?.asJsonObject
        /**
         * Each profile is parsed through the companion gson so WebAnalysisSettingsSerializer
         * handles it; a missing or null key yields WebAnalysisSettings.Default.
         */
        private val profile2g: WebAnalysisSettings = json.get(PROFILE_2G)?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettings::class.java)
        } ?: WebAnalysisSettings.Default

        private val profile3g: WebAnalysisSettings = json.get(PROFILE_3G)?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettings::class.java)
        } ?: WebAnalysisSettings.Default

        private val profile4g: WebAnalysisSettings = json.get(PROFILE_4G)?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettings::class.java)
        } ?: WebAnalysisSettings.Default

        private val profile5g: WebAnalysisSettings = json.get(PROFILE_5G)?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettings::class.java)
        } ?: WebAnalysisSettings.Default

        private val profileWifi: WebAnalysisSettings = json.get(PROFILE_WIFI)?.asJsonObject?.run {
            gson.fromJson(this, WebAnalysisSettings::class.java)
        } ?: WebAnalysisSettings.Default

        /**
         * The list is parsed with urlListType so that Gson yields a List<String>. A "urlList"
         * entry that is present but is not an array makes getAsJsonArray throw instead of falling
         * back to the default.
         */
        private val urlList: List<String> = baseJson?.getAsJsonArray(URL_LIST)?.run {
            gson.fromJson<List<String>>(this, urlListType)
        } ?: WebSettings.Defaults.getUrlList()

        /**
         * Example: {"base":{"banTimeMinutes":30}} gives 30 here, while urlList and syncTimingInfo
         * still come from the defaults.
         */
        private val banTimeMinutes: Int = baseJson?.get(BAN_TIME_MINUTES)?.asInt
            ?: WebSettings.Defaults.getBanTimeMinutes()

        private val syncTimingInfo: Boolean = baseJson?.get(SYNC_TIMING_INFO)?.asBoolean
            ?: WebSettings.Defaults.isSyncTimingInfo()

        override fun getProfile2g(): WebAnalysisSettings = profile2g

        override fun getProfile3g(): WebAnalysisSettings = profile3g

        override fun getProfile4g(): WebAnalysisSettings = profile4g

        override fun getProfile5g(): WebAnalysisSettings = profile5g

        override fun getProfileWifi(): WebAnalysisSettings = profileWifi

        override fun getBanTimeMinutes(): Int = banTimeMinutes

        override fun isSyncTimingInfo(): Boolean = syncTimingInfo

        override fun getUrlList(): List<String> = urlList
    }

    companion object {
        private const val BASE = "base"
        private const val URL_LIST = "urlList"
        private const val BAN_TIME_MINUTES = "banTimeMinutes"
        private const val SYNC_TIMING_INFO = "syncTimingInfo"
        private const val PROFILE_2G = "profile2g"
        private const val PROFILE_3G = "profile3g"
        private const val PROFILE_4G = "profile4g"
        private const val PROFILE_5G = "profile5g"
        private const val PROFILE_WIFI = "profileWifi"

        /**
         * This Gson is built on first use and is shared by every WebSettingsImpl and by serialize.
         * The hierarchy adapter also covers subtypes of WebAnalysisSettings, so concrete
         * implementations get the same layout.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(WebAnalysisSettings::class.java, WebAnalysisSettingsSerializer())
                .create()
        }
        /**
         * This captures the generic List<String> type, which a plain class literal would erase.
         */
        private val urlListType = object: TypeToken<List<String>>() {}.type
    }

    /**
     * A null element returns null, and any element that is not an object fails the cast with
     * ClassCastException.
     */
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): WebSettings? = json?.run {
        WebSettingsImpl(this as JsonObject)
    }

    /**
     * A null src yields an empty JsonObject rather than null. The keys written here are the same
     * ones that WebSettingsImpl reads.
     */
    override fun serialize(src: WebSettings?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement = JsonObject().apply {
        src?.run {
            add("base", JsonObject().apply {
                add(URL_LIST, gson.toJsonTree(src.getUrlList(), urlListType))
                addProperty(BAN_TIME_MINUTES, src.getBanTimeMinutes())
                addProperty(SYNC_TIMING_INFO, src.isSyncTimingInfo())
            })
            // Passing the interface class as the type makes Gson use the registered
            // WebAnalysisSettingsSerializer instead of reflecting over the concrete profile class.
            add(PROFILE_2G, gson.toJsonTree(src.getProfile2g(), WebAnalysisSettings::class.java))
            add(PROFILE_3G, gson.toJsonTree(src.getProfile3g(), WebAnalysisSettings::class.java))
            add(PROFILE_4G, gson.toJsonTree(src.getProfile4g(), WebAnalysisSettings::class.java))
            add(PROFILE_5G, gson.toJsonTree(src.getProfile5g(), WebAnalysisSettings::class.java))
            add(PROFILE_WIFI, gson.toJsonTree(src.getProfileWifi(), WebAnalysisSettings::class.java))
        }
    }
}
