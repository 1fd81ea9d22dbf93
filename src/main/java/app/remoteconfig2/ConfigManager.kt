package app.remoteconfig2

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import app.analytics.AnalyticsEvents
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import tooltips.TooltipsParser
import navigation.ResInteger
import app.consent2.ConsentConfig
import popup.PendingTarget
import popup.PendingTargetParser
import ui.grid.ColumnCountProvider
import ui.grid.OrientationColumnCountProvider

/**
 * Manages remote configuration values fetched via
 * [com.google.firebase.remoteconfig.FirebaseRemoteConfig].
 *
 * Config values are loaded once at construction time and can be refreshed
 * at any point via [reload].
 *
 * @param application the application context.
 * @param analyticsManager the analytics manager.
 */
class ConfigManager(
    private val application: Application,
    private val analyticsManager: AnalyticsEvents,
) {
    private var locationPopupSettings: PendingTarget = PendingTarget.default()
    private var useGridFour: Boolean = false
    private var enableDetailMrec: Boolean = false
    private var splashOneHour: Boolean = false
    private var consentConfig: ConsentConfig = ConsentConfig.default()

    init {
        // Runs during construction, so every flag holds a fetched value before any getter is
        // called; the field initializers are only placeholders until then.
        loadConfig()
    }

    /**
     * Re-reads all remote config values and then invokes [onReloaded].
     */
    fun reload() {
        loadConfig()
        // The hook runs only after all fields are reassigned, so it sees the new values.
        onReloaded()
    }

    /**
     * Each field is replaced on its own. A caller on another thread could see a mix of old and new
     * values while this runs.
     */
    fun loadConfig() {
        this.locationPopupSettings = fetchLocationPopupSettings()
        this.useGridFour = fetchGridFour()
        this.enableDetailMrec = fetchMrecEnabled()
        this.splashOneHour = fetchSplashOneHour()
        this.consentConfig = fetchConsentConfig()
    }

    /**
     * Called at the end of [reload]; currently does nothing.
     */
    fun onReloaded() {}

    /**
     * Returns the [ColumnCountProvider] for the grid view.
     * On tablets with the four-column flag enabled, returns a provider that
     * always yields 15; otherwise returns the default provider.
     */
    fun getSizeProvider(): ColumnCountProvider =
        if (isTablet() && useGridFour)
            ColumnCountProvider { resources -> sizeFifteen(resources) }
        else
            ColumnCountProvider.DefaultColumnCountProvider

    /**
     * Returns the [OrientationColumnCountProvider] for orientation-aware
     * grids. On tablets with the four-column flag enabled, returns a
     * provider that uses four columns; otherwise returns the portrait
     * provider.
     */
    fun getColumnProvider(): OrientationColumnCountProvider =
        if (isTablet() && useGridFour)
            OrientationColumnCountProvider { resources, isPortrait ->
                spanFour(resources, isPortrait)
            }
        else
            OrientationColumnCountProvider.PortraitColumnCountProvider

    /**
     * Returns the current [ConsentConfig] loaded from remote config.
     */
    fun getConsentConfig(): ConsentConfig = consentConfig

    /**
     * Returns the [OrientationColumnCountProvider] for orientation-aware
     * grids. On tablets with the four-column flag enabled, returns a
     * provider that uses one column in portrait and four otherwise;
     * otherwise returns the landscape provider.
     */
    fun getGridSpanProvider(): OrientationColumnCountProvider =
        if (isTablet() && useGridFour)
            OrientationColumnCountProvider { resources, isPortrait ->
                spanByFlag(resources, isPortrait)
            }
        else
            OrientationColumnCountProvider.LandscapeColumnCountProvider

    /**
     * Returns whether the medium-rectangle ad (MREC) is enabled on the
     * player-detail screen.
     */
    fun isMrecEnabled(): Boolean = enableDetailMrec

    /**
     * Fetches and parses the [ConsentConfig] from the
     * `CONSENT_CONFIGURATION` remote config key.
     *
     * Falls back to
     * [ConsentConfig.default] if the value is missing or malformed.
     */
    private fun fetchConsentConfig(): ConsentConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val rc = remoteConfig.getValue("CONSENT_CONFIGURATION")
        // Only remote and in-app default values are parsed. A static (unset) value and any parse
        // failure both fall back to ConsentConfig.default().
        return if (rc.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                rc.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            runCatching { ConsentConfig.parse(rc.asString()) }
                .getOrDefault(ConsentConfig.default())
        } else {
            ConsentConfig.default()
        }
    }

    /**
     * Fetches the `ENABLE_PLAYER_DETAIL_MREC` flag from remote config,
     * defaulting to `true` when no remote or default value is set and to
     * `false` if the value cannot be read.
     */
    private fun fetchMrecEnabled(): Boolean =
        FirebaseRemoteConfig.getInstance().getValue("ENABLE_PLAYER_DETAIL_MREC")
            .let {
                // The defaults here are asymmetric. An unset key enables the ad, while a value
                // that cannot be read as a boolean disables it.
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                    it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    runCatching { it.asBoolean() }.getOrDefault(false)
                } else true
            }
    
    /**
     * Fetches and parses the [PendingTarget] for the location popup from
     * the `SHOW_LOCATION_POPUP_SETTINGS` remote config key.
     *
     * Falls back to [PendingTarget.default] if the value is missing or malformed.
     */
    fun fetchLocationPopupSettings(): PendingTarget {
        val rc = FirebaseRemoteConfig.getInstance().getValue("SHOW_LOCATION_POPUP_SETTINGS")
        return if (rc.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                rc.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            runCatching { PendingTargetParser.parse(rc.asString()) }
                .getOrDefault(PendingTarget.default())
        } else {
            PendingTarget.default()
        }
    }


    /**
     * This reads remote config on every call instead of caching at load time, so getTooltips
     * reflects the latest activated values without a reload.
     */
    fun fetchTooltips() =
        FirebaseRemoteConfig.getInstance().getValue("TOOLTIPS").let {
            if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
            ) {
                runCatching { TooltipsParser.parse(it.asString()) }.getOrDefault(TooltipsParser.default())
            } else {
                TooltipsParser.default()
            }
        }


    fun fetchGridFour(): Boolean =
        FirebaseRemoteConfig.getInstance().getValue("USE_GRID_FOUR").let {
            // As with MREC, an unset key turns the four-column grid on and an unreadable value
            // turns it off.
            if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
            ) {
                runCatching { it.asBoolean() }.getOrDefault(false)
            } else true
        }

    fun fetchSplashOneHour(): Boolean =
        FirebaseRemoteConfig.getInstance().getValue("SPLASH_1_HOUR").let {
            if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
            ) {
                // As with the other flags, an unreadable value falls back to false.
                runCatching { it.asBoolean() }.getOrDefault(false)
            } else false
        }

    fun getTooltips() = fetchTooltips()

    /**
     * Returns the number of columns for the grid, 4 on wide tablets
     * with the remote-config flag enabled, otherwise the resource value.
     */
    fun getGridSpan(): Int =
        if (isTablet() && useGridFour) 4 else application.resources.getInteger(ResInteger.grid_span)

    /**
     * Returns `true` if the screen is wide enough to be considered
     * a large form factor (>= 330 dp wide).
     */
    fun isWideScreen(): Boolean {
        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val density = application.resources.displayMetrics.density
        // On API 30 and later, the current window bounds are used. Earlier versions use the full
        // physical display size, so in multi-window mode the two branches can disagree.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.currentWindowMetrics.bounds
            // Pixels are converted to dp before comparing. For example, 1080 px at density 3.0 is
            // 360 dp, which passes the 330 dp threshold.
            bounds.width() / density >= 330
        } else {
            val metrics = Point()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealSize(metrics)
            metrics.x / density >= 330
        }
    }

    /**
     * Returns `true` if the current layout qualifies as a tablet
     * (it must have the tablet layout resource and a wide screen).
     */
    fun isTablet(): Boolean = hasTabletLayoutResource() && isWideScreen()

    /**
     * Returns `true` if the app has a dedicated tablet layout resource
     * (indicated by `ResInteger.grid_span == 3`).
     */
    fun hasTabletLayoutResource(): Boolean =
        application.resources.getInteger(ResInteger.grid_span) == 3

    /**
     * Returns the `SPLASH_1_HOUR` remote-config flag.
     */
    fun isSplashOneHour(): Boolean = splashOneHour

    fun shouldShowDbUpdateToast(): Boolean =
        FirebaseRemoteConfig.getInstance().getValue("ANDROID_SHOW_DB_UPDATE_TOAST")
            .let {
                // Only a value fetched from the server is honored. An in-app default is ignored
                // here, and the toast shows.
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ->
                        it.asBoolean()
                    else ->
                        true
                }
            }

    /** Read fresh on every call; a missing or malformed value gives [ConsentTiming.default]. */
    fun consentTiming(): ConsentTiming {
        val rc = FirebaseRemoteConfig.getInstance().getValue("CONSENT_TIMING")
        return if (rc.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
                rc.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            runCatching { ConsentTiming.parse(rc.asString()) }.getOrDefault(ConsentTiming.default())
        } else {
            ConsentTiming.default()
        }
    }

    /**
     * Fetches fresh on every call, unlike locationPopupSettings, which is refreshed only by
     * loadConfig.
     */
    fun getLocationPopupSettings(): PendingTarget =
        fetchLocationPopupSettings()

    companion object {
        // The Resources parameters are ignored here; they exist only to match the provider
        // lambdas' signatures.
        @JvmStatic
        fun sizeFifteen(resources: Resources): Int = 15

        @JvmStatic
        fun spanFour(resources: Resources, @Suppress("UNUSED_PARAMETER") portrait: Boolean): Int = 4

        @JvmStatic
        fun spanByFlag(resources: Resources, portrait: Boolean): Int =
            if (portrait) 1 else 4
    }
}
