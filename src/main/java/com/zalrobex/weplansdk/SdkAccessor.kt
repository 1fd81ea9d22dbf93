/*
 * Gives access to analytics, preferences, consent storage, the work mode and the default remote
 * settings for a context. get always builds a new accessor on the application context, so each
 * lazy part is made separately for each accessor. PermissionRepository is built on that accessor's
 * own preferences.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.sdk.core.domain.controller.sampling.SdkSamplingController
import com.zalrobex.sdk.core.repository.kpi.ping.datasource.SharedPreferencesManager
import com.zalrobex.utils.logger.Logger

/** Entry to the SDK's parts for one context. */
class SdkAccessor private constructor(private val context: Context) {

    private val analytics by lazy { SdkAnalytics(context) }

    fun analytics(): SdkAnalytics = analytics

    val preferences: PreferencesManager by lazy { SharedPreferencesManager(context) }

    private val permission by lazy { PermissionRepository(preferences) }

    fun permission(): PermissionRepository = permission

    /**
     * Reads the current work mode on every call and returns a new launcher for it.
     */
    fun getWorkMode(): WorkModeLauncher = WorkModeLauncher(context, WorkMode.getCurrent())

    /** Starts the current work mode: for the job scheduler, the periodic sampling job. */
    class WorkModeLauncher(private val context: Context, private val workMode: WorkMode) {
        fun launch() {
            when (workMode) {
                WorkMode.JobScheduler -> SdkSamplingController.schedule(context)
            }
        }
    }

    /** Keeps the last consent event the host reported. */
    class PermissionRepository(private val preferences: PreferencesManager) {
        fun setUserConsentState(userConsentEventType: ConsentEventType, forceNotify: Boolean) {
            // Compares the stored name with the new one before saving. When nothing has been
            // stored yet, the stored value counts as a change.
            val changed = preferences.getStringPreference(KEY_USER_CONSENT, "") != userConsentEventType.name
            preferences.saveStringPreference(KEY_USER_CONSENT, userConsentEventType.name)
            // Logs only on a change or when forced. For example, reporting the same event twice
            // without forceNotify logs only the first time.
            if (changed || forceNotify) Logger.info("User consent state: ${userConsentEventType.name}")
        }

        private companion object {
            const val KEY_USER_CONSENT = "user_consent_state"
        }
    }

    /** The SDK's remote settings: nothing is fetched in this build, so each KPI's current settings are its defaults. */
    fun getRemote(): Remote = Remote

    object Remote {
        fun getConfig(): Config = Config
    }

    /**
     * Each getter wraps that KPI's default settings in a new Current.
     */
    object Config {
        fun getVideo(): Current<VideoSettings> = Current(VideoSettings.default)
        fun getWeb(): Current<WebSettings> = Current(WebSettings.Defaults)
        fun getSpeedTest(): Current<SpeedTestSetting> = Current(SpeedTestSetting.SettingDefaults)
    }

    class Current<T>(private val current: T) {
        fun getCurrent(): T = current
    }

    companion object {
        /**
         * Falls back to the given context when applicationContext is null.
         */
        fun get(context: Context): SdkAccessor = SdkAccessor(context.applicationContext ?: context)
    }
}
