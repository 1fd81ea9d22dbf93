/*
 * Logs one-time milestone events to Facebook, each guarded by a flag in default shared
 * preferences, so an event is logged at most once while its flag stays stored. Every method does
 * nothing unless both the app ID and the client token are non-empty. initialize starts the SDK and
 * turns on auto event logging and advertiser ID collection. The report methods run in background
 * coroutines and log through a lazily created AppEventsLogger.
 */
package app.analytics.facebook

import android.app.Application
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FacebookEventReporter(application: Application, private val facebookAppID: String, private val clientToken: String) {

    private val logger: AppEventsLogger by lazy {
        AppEventsLogger.newLogger(application) }

    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application) }

    val isConfigured: Boolean
        get() = facebookAppID.isNotEmpty() && clientToken.isNotEmpty()

    fun initialize(application: Application) {
        if (!isConfigured) return
        // Returns before the SDK work is done, so callers cannot assume the SDK is ready.
        GlobalScope.launch(Dispatchers.Default) {
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(application)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        }
    }

    fun reportAddedToFavorites() = GlobalScope.launch(Dispatchers.Default) {
        if (!isConfigured) return@launch
        val key = "FACEBOOK_REPORTED_ADDED_TO_FAVORITES"
        if (preferences.getBoolean(key, false)) return@launch
        logger.logEvent("ADDED_TO_FAVORITES")
        preferences.edit {
            putBoolean(key, true) }
    }

    fun reportLtv(ltv: Long) = GlobalScope.launch(Dispatchers.Default) {
        if (!isConfigured) return@launch
        val key = "FACEBOOK_REPORTED_LTV_10_CENTS"
        if (preferences.getBoolean(key, false)) return@launch
        // Below the threshold nothing is stored, so each later call checks again.
        if (ltv >= 100000L) {
            logger.logEvent("LTV_REACHED_10_CENTS_USD")
            preferences.edit { putBoolean(key, true)  }
        }
    }

    fun reportZapping() = GlobalScope.launch(Dispatchers.Default) {
        if (!isConfigured) return@launch
        val key = "FACEBOOK_REPORTED_FOUR_ZAPPINGS"
        if (preferences.getBoolean(key, false)) return@launch
        val counter = "FACEBOOK_ZAPPING_COUNTER"
        // The count persists across launches: the fourth call raises it from 3 to 4, logs the
        // event and sets the flag, and after that every call returns early and the count stays at
        // 4.
        val counterValue = preferences.getInt(counter, 0) + 1
        if (counterValue >= 4L) {
            logger.logEvent("USER_ZAPPED_4_RADIOS")
            preferences.edit {
                putInt(counter, counterValue)
                putBoolean(key, true)
            }
        } else {
            preferences.edit {
                putInt(counter, counterValue)
            }
        }
    }

}
