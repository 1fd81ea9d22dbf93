/*
 * Runs a short-lived foreground service that refreshes the local radio database and sends usage
 * statistics in parallel, then stops itself. onCreate builds an indeterminate-progress
 * notification and moves the service to the foreground, and onStartCommand starts the sync only
 * once per instance. performSync runs updateDatabase and sendSyncRequest as two concurrent
 * children and stops the service when both end. updateDatabase uses timestamps and the saved
 * locale from the settings table to decide whether a request is due.
 */
package com.garlano.ituner.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat

import app.application.BaseApplication
import appstate.AppInfo
import util.ReceiverRegistry
import app.dataprovider.entity.DaoSession
import app.locale.LocaleUtils
import logging.Logger
import app.preference.dialog.UserPrefs
import resources.R
import app.events.SettingsExtensions
import com.garlano.ituner.preference.Preferences

import com.garlano.mytuner.dataprovider.api.DataProviderApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

class APISyncService : Service() {

    /**
     * SupervisorJob keeps a failure in one child from cancelling the others; onDestroy cancels the
     * whole scope, which also stops a pending delay.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var foregroundNotification: Notification? = null

    /**
     * Set on the first start command and never reset, so later start commands on this instance
     * only re-post the notification.
     */
    private var started = false

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Preferences.init(this)

        foregroundNotification = buildNotification()
        // The same id, 128, is used in onStartCommand, so both calls show one notification.
        startForeground(128, foregroundNotification)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(128, foregroundNotification)

        if (!started) {
            started = true
            scope.launch(Dispatchers.IO) {
                performSync(this)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun buildNotification(): Notification {
        // The channel id must match the one registered by createNotificationChannel.
        return NotificationCompat.Builder(
            baseContext,
            "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(this.getString(R.string.update_radios_title))
            .setSmallIcon(R.drawable.ic_notification)
            .setProgress(0, 0, true)
            .build()
    }

    private fun sendSyncRequest() {
        val db: DaoSession = BaseApplication.getInstance().getDatabase()

        DataProviderApi.sendStatistics(
            db, AppInfo.appCodename,
            BaseApplication.getInstance().versionName, UserPrefs.getUserId(),
            "")
    }

    private suspend fun performSync(scope: CoroutineScope) {
        // Both async blocks start at once and inherit Dispatchers.IO from the launching coroutine.
        val updateDbDeffered = scope.async {
            Logger.debug("updating radios")
            updateDatabase()
        }

        val updateStatsDeffered = scope.async {
            Logger.debug("updating statistics")
            try {
                sendSyncRequest()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Each child catches its own exceptions, so these joins simply wait for both to finish
        // before the service stops.
        updateDbDeffered.join()
        updateStatsDeffered.join()

        Logger.debug("stopping service")
        // Stopping leads to onDestroy, which cancels the scope.
        stopSelf()
    }

    private suspend fun updateDatabase() {
        try {
            // In milliseconds, so the request waits 10 seconds.
            val TIME_TO_UPDATE_DB_ON_STARTUP: Long = 10000

            // Converted to seconds to match the stored timestamps.
            val requestTime: Long = System.currentTimeMillis() / 1000
            val dbSession: DaoSession = BaseApplication.getInstance().getDatabase()
            val serverTimestamp: Long? =
                SettingsExtensions.getLong(
                    dbSession,
                    "setting_key.server_timestamp", 0
                )
            val lastUpdateTime: Long? =
                SettingsExtensions.getLong(
                    dbSession, "setting_key.network_requests.last_requested", 0
                )
            val lastRequestTime: Long? =
                SettingsExtensions.getLong(
                    dbSession, "setting_key.network_requests.last_received", 0
                )
            // The default of 28800 seconds is 8 hours.
            val threshold: Long? = SettingsExtensions.getLong(
                dbSession,
                "setting_key.network_requests.updated_data.time_interval",
                28800L
            )

            var locale = ConfigurationCompat.getLocales(resources.configuration).get(0)!!
            val currentLocale = LocaleUtils.toLocaleKey(locale)
            val savedLocale =
                SettingsExtensions.getString(
                    dbSession, "setting_key.current_locale", null
                )

            // A missing or different saved locale bypasses both throttles below.
            val localeChanged = savedLocale == null || savedLocale != currentLocale

            if (!localeChanged) {
                // Example: last value 1000 and now 1100 give 100, below 120, so it returns. abs
                // also throttles a stored time that lies in the future.
                if (abs(requestTime - lastUpdateTime!!) < 60 * 2) {
                    Logger.debug("Less then 2 minutes since last request!")
                    return
                }
            }

            if (!localeChanged) {
                // Example: last value 10000 and now 30000 give 20000, below 28800, so it returns
                // and logs 28800 / 3600 = 8 hours.
                val timePassed: Long = abs(requestTime - lastRequestTime!!)
                if (timePassed < threshold!!) {
                    Logger.debug("Less then %d hours since last request!", threshold / 3600)
                    return
                }
            }

            try {
                // Cancellation during delay throws CancellationException rather than
                // InterruptedException. The outer handler catches it, so no request or broadcast
                // follows.
                delay(TIME_TO_UPDATE_DB_ON_STARTUP)
            } catch (e: InterruptedException) {
            }

            DataProviderApi.requestDatabaseUpdate(
                dbSession, serverTimestamp!!, AppInfo.appCodename,
                BaseApplication.getInstance().versionName,
                currentLocale
            )

            // Reached only when the update request returns without throwing.
            ReceiverRegistry.sendBroadcast(applicationContext, "com.garlano.mytuner.events.FINISH_UPDATE_DB")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The channel of the app's own notifications (sync progress, sleep timer, alarm notices);
         * created once when the app starts. An existing channel is left as it is.
         */
        fun createNotificationChannel(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel("DEFAULT_NOTIFICATION_CHANNEL") == null) {
                // IMPORTANCE_LOW shows the notification without sound.
                notificationManager.createNotificationChannel(NotificationChannel("DEFAULT_NOTIFICATION_CHANNEL",
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW))
            }
        }
    }
}
