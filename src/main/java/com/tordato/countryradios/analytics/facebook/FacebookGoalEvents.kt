/*
 * Sends one-off goal events to the Facebook App Events logger and records in private
 * SharedPreferences that each goal was reported, so later calls skip a goal already marked.
 * activateApp initialises the Facebook SDK and turns on automatic event logging and advertiser ID
 * collection. Each goal method launches a GlobalScope coroutine on the IO dispatcher and returns
 * its Job. The logger and the preferences are created lazily on first use inside those coroutines.
 * Every entry point does nothing when the app ID or the client token is empty.
 */
package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FacebookGoalEvents(application: Application,
                                  private val facebookAppID: String,
                                  private val clientToken: String)  {

    /**
     * The logger is first read inside a goal coroutine, so it is built on the IO dispatcher rather
     * than in the constructor.
     */
    private val logger by lazy { createLogger(application) }

    private val preferences by lazy { createPreferences(application) }

    fun activateApp(application: Application) {
        if (!hasFacebookIds())
            return

        // Initialisation runs on the IO dispatcher and is skipped if the SDK is already
        // initialised; this Job is not returned, so callers cannot wait for it.
        GlobalScope.launch(Dispatchers.IO) {
            if (!FacebookSdk.isInitialized())
                FacebookSdk.sdkInitialize(application)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        }
    }

    fun checkReachedFourZappings() : Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!hasFacebookIds())
                return@launch

            if (preferences.getBoolean(KEY_REPORTED_FOUR_ZAPPINGS, false))
                return@launch

            // The counter is stored on every call, so it persists across restarts: the fourth call
            // reads 3, makes 4 and logs the event.
            val counter = preferences.getInt(KEY_ZAPPING_COUNTER, 0) + 1
            if (counter >= 4) {
                logger.logEvent("USER_ZAPPED_4_RADIOS")

                // The final count and the reported flag are written together, so later calls stop
                // at the flag check.
                with (preferences.edit()) {
                    putInt(KEY_ZAPPING_COUNTER, counter)
                    putBoolean(KEY_REPORTED_FOUR_ZAPPINGS, true)
                    apply()
                }
            }
            else {
                with(preferences.edit()) {
                    putInt(KEY_ZAPPING_COUNTER, counter)
                    apply()
                }
            }
        }
    }

    fun addedRadioToFavorites() : Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!hasFacebookIds())
                return@launch

            if (preferences.getBoolean(KEY_REPORTED_ADDED_TO_FAVORITES, false))
                return@launch

            logger.logEvent("ADDED_TO_FAVORITES")
            with (preferences.edit()) {
                putBoolean(KEY_REPORTED_ADDED_TO_FAVORITES, true)
                apply()
            }
        }
    }

    fun checkLtvReachedTenCents(userLtvMicros: Long) : Job {
        return GlobalScope.launch(Dispatchers.IO) {
            if (!hasFacebookIds())
                return@launch

            if (preferences.getBoolean(KEY_REPORTED_LTV_10_CENTS, false))
                return@launch

            // 100000 micros is 0.1 of the currency unit, so a value of 100000 logs the event and
            // 99999 does not.
            if (userLtvMicros >= 100000) {
                logger.logEvent("LTV_REACHED_10_CENTS_USD")

                with (preferences.edit()) {
                    putBoolean(KEY_REPORTED_LTV_10_CENTS, true)
                    apply()
                }
            }
        }
    }

    /**
     * Both values must be non-empty, but strings made only of spaces still count as present.
     */
    private fun hasFacebookIds() =
        facebookAppID.isNotEmpty() && clientToken.isNotEmpty()

    private fun createLogger(context: Application): AppEventsLogger =
        AppEventsLogger.newLogger(context)

    private fun createPreferences(context: Application): SharedPreferences =
        context.getSharedPreferences("FacebookGoalEvents", Context.MODE_PRIVATE)

    /**
     * These are key names inside the FacebookGoalEvents preferences file; renaming one makes goals
     * that were already reported fire again.
     */
    private val KEY_REPORTED_FOUR_ZAPPINGS = "FACEBOOK_REPORTED_FOUR_ZAPPINGS"
    private val KEY_REPORTED_ADDED_TO_FAVORITES = "FACEBOOK_REPORTED_ADDED_TO_FAVORITES"
    private val KEY_REPORTED_LTV_10_CENTS = "FACEBOOK_REPORTED_LTV_10_CENTS"
    private val KEY_ZAPPING_COUNTER = "FACEBOOK_ZAPPING_COUNTER"
}
