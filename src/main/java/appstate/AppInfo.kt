/*
 * Keeps process-wide app settings and a geolocation config. loadConfig reuses the stored config
 * while it is under two days old and otherwise fetches it, and ConfigSaveCallback stores and
 * persists the result. setup must run before a fetch or any lock check, because those read its
 * lateinit properties. The volatile loading flag links these steps: loadConfig raises it, the
 * cached path or the callback lowers it, and waitForConfig polls it. isAvailableFor then compares
 * a radio item's regional slugs with the config's geolocation codes.
 */
package appstate

import android.app.Application
import android.content.SharedPreferences
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.api.GeoLocation
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import app.R
import app.autostart.AutoStartPolicy
import app.tracking.AppUsageTracker
import app.events.BaseMedia
import app.events.RadioItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import helpers.NotificationHelper
import util.ReceiverRegistry

object AppInfo {
    /**
     * May be written on the thread that completes the fetch and read from others, such as
     * isAvailableFor and waitForConfig.
     */
    @Volatile
    var config: GeoLocation? = null
    lateinit var appCodename: String
    lateinit var appStoreUrl: String
    lateinit var appUnlockRepository: AutoStartPolicy
    lateinit var appUsageTracker: AppUsageTracker
    /**
     * Raised at the start of loadConfig and lowered when the cached config is accepted, a non-null
     * fetch result is handled or the fetch fails.
     */
    @Volatile
    private var loading = false

    /**
     * Loads the current config. If there is no current config, downloads it from the internet
     * and stores it for later usage.
     */
    fun loadConfig(application: Application) {
        loading = true

        val contextAsConfigReceiver = application

        // The config stored in the preferences is used while it is less than two days old
        val configTS = NotificationHelper.getLong(contextAsConfigReceiver, R.string.key_config_ts, 0)

        // Two days is 172,800,000 ms, so a config stored 49 hours ago gives true and forces a
        // fetch.
        val shouldLoad = System.currentTimeMillis() - configTS > (86400*2)*1000

        try {
            // A missing timestamp or a stale config throws straight into the catch block, which
            // starts the fetch.
            if (configTS == 0L || shouldLoad) throw Exception()
            val latitudeStr = NotificationHelper.getString(contextAsConfigReceiver, R.string.key_config_lat, null).orEmpty()
            val longitudeStr = NotificationHelper.getString(contextAsConfigReceiver, R.string.key_config_lon, null).orEmpty()
            val geolocationCodesStr = NotificationHelper.getString(contextAsConfigReceiver, R.string.key_config_geo, null).orEmpty()

            if (latitudeStr.isNotBlank() && longitudeStr.isNotBlank() && geolocationCodesStr.isNotBlank()) {
                val config = GeoLocation().apply {
                    latitude = latitudeStr.toDouble()
                    longitude = longitudeStr.toDouble()
                    // writeConfigToPrefs stores the codes comma-joined, so "US,CA" splits back
                    // into [US, CA].
                    geolocationCodes = geolocationCodesStr.split(",").toTypedArray()
                }

                AppInfo.config = config
                AppInfo.loading = false
            } else throw Exception()

        } catch (throwable: Throwable) {
            // With the direct executor, the callback runs on whichever thread completes the
            // future; loading stays raised until then.
            Futures.addCallback(DataProviderApi.fetchLocationSingleShot(appCodename), ConfigSaveCallback(application), MoreExecutors.directExecutor())
        }
    }

    /**
     * Sets up various parameters of the application.
     */
    fun setup(appCodename: String, appStoreUrl: String, unlockRepository: AutoStartPolicy, appUsageTracker: AppUsageTracker) {
        this.appCodename = appCodename
        this.appStoreUrl = appStoreUrl
        this.appUnlockRepository = unlockRepository
        this.appUsageTracker = appUsageTracker
    }

    /**
     * Returns true if the app's features are locked, false otherwise.
     */
    fun isLocked() = !appUnlockRepository.isFeatureActive()

    /**
     * Non-radio items, a missing config and items without regional slugs count as available.
     * Otherwise one shared code is needed: codes [US, CA] and slug "GB,CA" keep [CA], giving true.
     */
    fun isAvailableFor(item: BaseMedia?): Boolean {
        val config = config
        val geolocationCodesStr = config?.geolocationCodes

        return if (item is RadioItem && config != null && geolocationCodesStr != null) {
            val regionalSlug = (item.regionalSlug ?: "")
            if (regionalSlug.isNotEmpty()) {
                // Copied into a mutable list so that retainAll leaves the config's array
                // untouched.
                val userGeolocation = geolocationCodesStr.toMutableList()
                userGeolocation.retainAll(regionalSlug.split(",").toTypedArray().asList())
                userGeolocation.isNotEmpty()
            } else true
        } else true
    }

    /**
     * Returns true if the app's features are unlocked
     */
    fun isUnlocked() = appUnlockRepository.isFeatureActive()

    /** Unlocked (Pro) users see no ads, so the ads consent form is skipped for them. */
    fun isConsentSkipped() = ::appUnlockRepository.isInitialized && isUnlocked()

    /**
     * Returns at once when nothing is loading. Otherwise it polls every 300 ms: a timeout of 1000
     * allows four waits (700, 400, 100, then -200 breaks), and it then returns whatever config is
     * set, possibly null.
     */
    suspend fun waitForConfig(timeout: Long): GeoLocation? {
        if (!loading) return config

        return coroutineScope {
            var waitingTime = timeout

            while (loading) {
                delay(300)
                waitingTime -= 300

                if (waitingTime <= 0) break
            }

            config
        }
    }

    /**
     * Receives the fetched config: success stores, persists and broadcasts it, and failure only
     * lowers loading.
     */
    class ConfigSaveCallback(private val application: Application): FutureCallback<GeoLocation?> {
        override fun onSuccess(config: GeoLocation?) {
            handleConfig(config)
        }

        override fun onFailure(t: Throwable) {
            loading = false
        }

        private fun writeConfigToPrefs(application: Application,
                                       config: GeoLocation,
                                       editor: SharedPreferences.Editor) {
            val currentTime = System.currentTimeMillis()
            editor.putString(application.getString(R.string.key_config_lat), config.latitude.toString())
            editor.putString(application.getString(R.string.key_config_lon), config.longitude.toString())
            editor.putString(application.getString(R.string.key_config_geo), config.geolocationCodes.joinToString(","))
            // This timestamp is what lets loadConfig reuse these values for two days.
            editor.putLong(application.getString(R.string.key_config_ts), currentTime)
        }

        fun handleConfig(config: GeoLocation?) {
            // A null result also replaces the current config, but it is not persisted.
            AppInfo.config = config

            config?.let { c ->
                NotificationHelper.edit(application) { writeConfigToPrefs(application, c, it) }
                // Lowered after the config is set, so a waiter that sees loading false also sees
                // the new config.
                loading = false
            }

            // Sent for every result, null included, so listeners can reread config.
            ReceiverRegistry.sendBroadcast(application,
                    "com.garlano.mytuner.location.LOCATION_UPDATED")
        }

    }
}
