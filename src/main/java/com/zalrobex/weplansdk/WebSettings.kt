/*
 * Configures web tests: one WebAnalysisSettings profile per network type (2G, 3G, 4G, 5G and
 * wifi), a ban time in minutes, whether timing info is synced and the URLs to load. toJsonString
 * serialises any implementation through one lazily built Gson serializer kept private in the
 * companion.
 */
package com.zalrobex.weplansdk

interface WebSettings {
    fun getProfile2g(): WebAnalysisSettings
    fun getProfile3g(): WebAnalysisSettings
    fun getProfile4g(): WebAnalysisSettings
    fun getProfile5g(): WebAnalysisSettings
    fun getProfileWifi(): WebAnalysisSettings
    fun getBanTimeMinutes(): Int
    fun isSyncTimingInfo(): Boolean
    fun getUrlList(): List<String>

    /**
     * Declared on the interface, so Defaults and every other implementation serialise the same way
     * unless they override it.
     */
    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<WebSettings> by lazy { GsonFactory.serializer(WebSettings::class.java) }
    }

    /**
     * Every profile returns WebAnalysisSettings.Default, so each network type gets a load wait and
     * a maximum wait of 0 ms. The URL list is empty and the ban time is 0.
     */
    object Defaults : WebSettings {
        override fun getProfile2g(): WebAnalysisSettings = WebAnalysisSettings.Default
        override fun getProfile3g(): WebAnalysisSettings = WebAnalysisSettings.Default
        override fun getProfile4g(): WebAnalysisSettings = WebAnalysisSettings.Default
        override fun getProfile5g(): WebAnalysisSettings = WebAnalysisSettings.Default
        override fun getProfileWifi(): WebAnalysisSettings = WebAnalysisSettings.Default
        override fun getBanTimeMinutes(): Int = 0
        override fun isSyncTimingInfo(): Boolean = false
        override fun getUrlList(): List<String> = emptyList()
    }
}
