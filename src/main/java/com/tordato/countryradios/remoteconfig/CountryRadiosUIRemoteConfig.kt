/*
 * Reads UI feature flags and JSON-backed settings from Firebase Remote Config, and combines them
 * with the screen size to choose grid and ad layout. Flags and parsed settings are stored in
 * fields when the object is built and are refreshed only by updateRemoteState, so a newly
 * activated remote value stays unseen until that call. The tooltip and near-me getters instead
 * read Firebase on every call. Each reader accepts a value only from the in-app default or fetched
 * remote source, uses a fixed fallback when the key is absent, and turns conversion or parse
 * exceptions into that fallback.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.tordato.countryradios.R
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupParser
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipDataParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class CountryRadiosUIRemoteConfig(
    private val application: Application,
    private val analyticsManager: AnalyticsManager2
) {

    /**
     * Initializers run in declaration order during construction and each calls
     * FirebaseRemoteConfig.getInstance(), so the default Firebase app must already be initialized
     * when this class is created.
     */
    private var showNearMePopup = getRemoteShowNearMePopup()
    private var useFourItems = getRemoteUseFourItems()
    var enablePlayerMREC = getRemoteEnablePlayerMREC()
        private set
    private var restartSplash = getRestartSplash()

    private var showNewMiniPlayer = getRemoteShowNewMiniPlayer()

    var cmpConfiguration = getRemoteCmpConfiguration()
        private set

    /**
     * Re-reads every stored value, which totalSpan, the span lookups, shouldRestartSplash and
     * showNewMiniPlayer then use.
     */
    fun updateRemoteState() {
        showNearMePopup = getRemoteShowNearMePopup()
        useFourItems = getRemoteUseFourItems()
        enablePlayerMREC = getRemoteEnablePlayerMREC()
        restartSplash = getRestartSplash()
        showNewMiniPlayer = getRemoteShowNewMiniPlayer()
        cmpConfiguration = getRemoteCmpConfiguration()

        generateABTestingEvents()
    }

    private fun generateABTestingEvents() {

    }

    /**
     * Reads Remote Config again on each call instead of returning the stored showNearMePopup
     * value.
     */
    fun showNearMePermission() = getRemoteShowNearMePopup()

    fun getTooltips() = getRemoteTooltips()

    fun shouldRestartSplash(): Boolean = restartSplash

    fun showNewMiniPlayer(): Boolean = showNewMiniPlayer

    /**
     * Evaluated on every access, so it follows the latest useFourItems and the current window
     * width; outside four-item mode it returns the resource value, which is 3 on any device
     * isSmartphone accepts.
     */
    val totalSpan: Int
        get() = when {
            isMediumSmartphone() && useFourItems -> 4
            else -> application.resources.getInteger(R.integer.v_best_span_total)
        }

    val adsSpanLookup: GetContentAdsSpanSize
        get() = when {
            // In four-item mode an ad cell spans the full four-column row.
            isMediumSmartphone() && useFourItems -> GetContentAdsSpanSize { _, _ -> 4 }
            else -> GetContentAdsSpanSize.DefaultGetAdsSpan
        }

    val contentSpanLookup: GetContentAdsSpanSize
        get() = when {
            // In four-item mode a grid cell takes one of four columns, so four fit per row, while
            // a non-grid row spans all four.
            isMediumSmartphone() && useFourItems -> GetContentAdsSpanSize { _, isGrid -> if (isGrid) 1 else 4 }
            else -> GetContentAdsSpanSize.DefaultGetContentSpan
        }

    val adapterAdInterval: GetAdapterAdInterval
        get() = when {
            // Four-item mode uses a fixed interval of 15 in place of the default.
            isMediumSmartphone() && useFourItems -> GetAdapterAdInterval { 15 }
            else -> GetAdapterAdInterval.Default
        }

    private fun isMediumSmartphone(): Boolean {
        return isSmartphone() && isAtLeastMediumWidth()
    }

    /**
     * A span resource of exactly 3 marks a phone; any other value keeps the default layout
     * whatever the width.
     */
    private fun isSmartphone() = application.resources.getInteger(R.integer.v_best_span_total) == 3

    // True when the screen is at least 330dp wide
    private fun isAtLeastMediumWidth(): Boolean {
        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On Android R and later this is the current window's width, which shrinks in multi-window
        // mode; older versions measure the full physical display.
        val width = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val bounds: Rect = wm.currentWindowMetrics.bounds
                bounds.width()
            }
            else -> {
                val size = Point()
                @Suppress("DEPRECATION")
                wm.defaultDisplay.getRealSize(size)
                size.x
            }
        }

        val density = application.resources.displayMetrics.density
        // Example: 1080 px at density 3.0 gives 360 dp and passes; 720 px at density 2.25 gives
        // 320 dp and fails.
        val widthDp = width / density
        return widthDp >= 330
    }

    private fun getRemoteUseFourItems(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val valueUseFourItems = remoteConfig.getValue("USE_GRID_FOUR")
        // A key missing from both defaults and remote falls to the else branch and yields true. A
        // value that is not a boolean makes asBoolean throw, which gives false.
        return when (valueUseFourItems.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                valueUseFourItems.asBoolean()
            }.getOrDefault(false)
            else -> true
        }
    }

    /**
     * Any exception while parsing the tooltip JSON, and an absent key, both yield
     * TooltipDataParser.EMPTY.
     */
    private fun getRemoteTooltips() = FirebaseRemoteConfig.getInstance().getValue("TOOLTIPS").let { valuePermission ->
        when (valuePermission.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                val rawString = valuePermission.asString()
                TooltipDataParser.parseRoot(rawString)
            }.getOrDefault(TooltipDataParser.EMPTY)
            else -> TooltipDataParser.EMPTY
        }
    }

    private fun getRemoteEnablePlayerMREC(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val valueUseFourItems = remoteConfig.getValue("ENABLE_PLAYER_DETAIL_MREC")
        // As in getRemoteUseFourItems, an absent key yields true and an unparsable value yields
        // false.
        return when (valueUseFourItems.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                valueUseFourItems.asBoolean()
            }.getOrDefault(false)
            else -> true
        }
    }

    /**
     * A parse failure or an absent key yields NearMePopupRemoteConfig.DEFAULT.
     */
    private fun getRemoteShowNearMePopup() = FirebaseRemoteConfig.getInstance().getValue("SHOW_LOCATION_POPUP_SETTINGS").let { value ->
        when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                val rawString = value.asString()
                NearMePopupParser.parse(rawString)
            }.getOrDefault(NearMePopupRemoteConfig.DEFAULT)
            else -> NearMePopupRemoteConfig.DEFAULT
        }
    }

    private fun getRestartSplash(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val valueUseFourItems = remoteConfig.getValue("SPLASH_1_HOUR")
        return when (valueUseFourItems.source) {
            // As with the other boolean readers, a non-boolean value yields false, and so does a
            // missing key.
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                valueUseFourItems.asBoolean()
            }.getOrDefault(false)
            else -> false
        }
    }

    /**
     * A parse failure or an absent key yields CmpPopupConfiguration.DEFAULT.
     */
    private fun getRemoteCmpConfiguration() = FirebaseRemoteConfig.getInstance().getValue("CONSENT_CONFIGURATION").let { value ->
        when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                val rawString = value.asString()
                CmpPopupConfiguration.parse(rawString)
            }.getOrDefault(CmpPopupConfiguration.DEFAULT)
            else -> CmpPopupConfiguration.DEFAULT
        }
    }

    /**
     * Unlike the four-item and MREC flags, an absent key yields false here.
     */
    private fun getRemoteShowNewMiniPlayer() = FirebaseRemoteConfig.getInstance().getValue("SHOW_NEW_MINI_PLAYER").let { value ->
        when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> kotlin.runCatching {
                value.asBoolean()
            }.getOrDefault(false)
            else -> false
        }
    }
}
