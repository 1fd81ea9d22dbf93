/*
 * Runs the splash screen's startup work and tells the view when to leave the splash. start() opens
 * a main-thread scope and launches three IO jobs in parallel: a database reload followed by a
 * country-code check, a remote config fetch followed by an ads config reload, and a device token
 * fetch. Once all three have joined, the elapsed time is compared with the splash limit from
 * remote config. The presenter then either finishes at once or, when content ads qualify, first
 * waits out the rest of the limit. The splashTimeoutReached flag makes any later start() finish
 * immediately, and cancelPendingRequests() stops pending work from reaching the view.
 */
package com.tordato.countryradios.screens.splash

import app.application.BaseApplication
import app.events.CountryItem
import app.preference.dialog.UserPrefs
import app.remoteconfig2.ConfigManager
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import ads.DebugFlags
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import navigation.ResString
import navigation.StringIds
import logging.Logger

class SplashPresenter constructor(
    private val view: SplashView,
    private val application: BaseApplication,
    private val contentAdsRemoteConfig: ConfigManager
) {

    companion object {}

    interface SplashView {
        fun onTaskFinished()
    }

    private var scope: CoroutineScope? = null

    /**
     * Cancelling the scope cancels every job launched by start(). Setting it to null lets a later
     * start() build a fresh scope.
     */
    fun cancelPendingRequests() {
        scope?.cancel("cancelRequests() executed")
        scope = null
    }

    /**
     * The result falls back to 5000 ms unless the value comes from the remote or default source.
     * The stored value is in seconds, so 8 becomes 8000 ms.
     */
    fun readSplashTimeoutMillis(): Long {
        val conf = FirebaseRemoteConfig.getInstance()
        val value = conf.getValue("MAX_TIME_SPLASH")
        var timeMillis = 5000L
        val source = value.source
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE ||
            source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        ) {
            timeMillis = value.asLong() * 1000L
        }
        return timeMillis
    }

    /**
     * This is set once start() reaches its end, so a repeated start() skips all work and finishes
     * at once. Nothing shown resets it.
     */
    private var splashTimeoutReached = false

    suspend fun ensureCountryCode() = coroutineScope {
        // A non-blank COUNTRY_CODE_KEY resource means the country is fixed, so the whole check is
        // skipped.
        val doNotCheckCountry = application.getString(ResString.COUNTRY_CODE_KEY).isNotBlank()
        if (doNotCheckCountry) return@coroutineScope

        AppInfo.waitForConfig(3000)
        // Stops here if the splash scope was cancelled during the wait, before preferences or the
        // database are read.
        ensureActive()

        val countryCodeStored = UserPrefs.countryCode

        // if code does not exist, let's recalculate it
        if (CountryItem.findByCode(BaseApplication.instance.database, countryCodeStored) == null) {
            Logger.log("Country code does not exist, will recalculate a new value")
            UserPrefs.recalculateCountryCode()
        }
    }

    fun start() {
        if (splashTimeoutReached) {
            view.onTaskFinished()
            return
        }

        scope = CoroutineScope(Dispatchers.Main.immediate + CoroutineName("SplashPresenter"))

        scope!!.launch {
            val startTime = System.nanoTime()

            val baseInit = launch(Dispatchers.IO) {
                // The database reload comes before ensureCountryCode() because the country lookup
                // reads that database.
                startApp()
                ensureCountryCode()
            }

            ensureActive()

            val remoteConfigAndAdsInit = launch(Dispatchers.IO) {
                fetchRemoteConfig()
                contentAdsRemoteConfig.reload()
            }

            val locationFetch = launch(Dispatchers.IO) {
                fetchLocation()
            }

            joinAll(baseInit, remoteConfigAndAdsInit, locationFetch)

            val endTime = System.nanoTime()
            val totalInitTime = TimeUnit.NANOSECONDS.toMillis(endTime - startTime)

            val timeoutMillis = readSplashTimeoutMillis()
            // For example, with a limit of 5000 and 1200 ms spent on init, 3800 remains. With 6000
            // ms spent, the value is -1000 and the splash ends at once.
            val remainingTime = timeoutMillis - totalInitTime

            if (remainingTime <= 0) {
                splashTimeoutReached = true
                view.onTaskFinished()
                return@launch
            }

            // The remainder is waited out only when content ads qualify. Otherwise the splash ends
            // as soon as init is done.
            if (checkContentAdsAvailable()) {
                delay(remainingTime)
            }

            splashTimeoutReached = true
            view.onTaskFinished()
        }
    }

    private fun startApp() {
        application.reloadDatabase()
    }

    /**
     * The timeout is the larger of 5000 ms and the splash limit. The limit is read before this
     * fetch activates, so it reflects the previously active values.
     */
    private suspend fun fetchRemoteConfig() = withTimeout(max(5000L, readSplashTimeoutMillis())) {
        // receive() below suspends until the success listener sends. If the fetch fails, nothing
        // is sent and only the timeout ends the wait.
        val channel = Channel<Unit>(Channel.RENDEZVOUS)

        FirebaseRemoteConfigSettings.Builder().apply {
            setMinimumFetchIntervalInSeconds(3600)
            setFetchTimeoutInSeconds(5)
        }.build().also {
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(it)
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(StringIds.remoteConfigDefaults)
        }

        val trace = FirebasePerformance.getInstance().newTrace("REMOTE_CONFIG_FETCH")
        trace.start()

        FirebaseRemoteConfig
            .getInstance()
            .fetchAndActivate()
            .addOnSuccessListener {
                trace.stop()
                // isActive here belongs to the withTimeout scope. After a timeout or cancellation,
                // the analytics call and the wake-up are skipped.
                if (!isActive) return@addOnSuccessListener
                if (it) {
                    application.analyticsManager.onFetchedRemoteConfig()
                }

                // Wakes up the coroutine waiting on the channel below
                GlobalScope.launch {
                    // On a rendezvous channel, trySend delivers only if receive() is already
                    // suspended and waiting.
                    channel.trySend(Unit)
                }
            }

        channel.receive()
    }

    private fun fetchLocation() {
        // The token is fetched only when none is stored. The wait is capped at 5000 ms, and
        // runCatching swallows any failure or timeout so the splash continues without a token.
        if (UserPrefs.deviceToken.isNullOrEmpty()) {
            kotlin.runCatching {
                val token = DataProviderApi.fetchDeviceToken(
                    AppInfo.appCodename,
                    application.versionName
                )?.get(5000L, TimeUnit.MILLISECONDS)

                token?.deviceToken?.let {
                    UserPrefs.deviceToken = it
                }
            }
        }
    }

    /**
     * The debug flag forces true. Otherwise a content ads config must exist and the usage count
     * must reach its threshold: with a threshold of 3, a usage count of 3 qualifies and 2 does
     * not.
     */
    private suspend fun checkContentAdsAvailable(): Boolean {
        return withContext(Dispatchers.IO) {
            if (DebugFlags.isEnabled) {
                true
            } else if (DebugFlags.hasContentAdsConfig) {
                val contentAdsConfig = DebugFlags.contentAdsConfig
                val usageCount = BaseApplication.instance.appUsageTracker.usageCount
                contentAdsConfig != null && usageCount >= contentAdsConfig.threshold
            } else {
                false
            }
        }
    }
}
