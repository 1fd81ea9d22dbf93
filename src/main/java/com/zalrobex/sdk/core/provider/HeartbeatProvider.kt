/*
 * Runs SDK and Firebase setup when the app process creates this provider, and holds the job
 * service that HostProvider schedules to send heartbeat analytics. onCreate initializes the SDK,
 * the date utilities and Firebase, then switches off performance collection. HeartbeatJobService
 * reads the last send time from SDK preferences inside a doAsync block. When 12 hours have passed,
 * it saves a new time. In the uiThread block it then sends analytics through HeartbeatTrigger and
 * calls jobFinished, either from the send callback or straight away when nothing is sent.
 */
package com.zalrobex.sdk.core.provider

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.HeartbeatTrigger
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.SdkInitializer
import com.zalrobex.weplansdk.SdkType
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance

class HeartbeatProvider : ContentProvider() {

    private companion object {}

    override fun onCreate(): Boolean {
        Logger.Log.info("HeartbeatProvider Start")
        val context = context
        if (context == null) Logger.Log.info("HeartbeatProvider doesn't has valid context")
        else {

            SdkInitializer.initialize(context)

            // Date utilities and Firebase each sit in their own try, so a failure in one still
            // lets the other run, and onCreate still returns true.
            try {
                WeplanDateUtils.init(context)
            } catch (e: Exception) {
                Logger.Log.error(e, "Error initializing WeplanDateUtils")
            }

            try {
                FirebaseApp.initializeApp(context, SdkType.current().firebaseOptions(context))
                // Performance collection is turned off right after Firebase starts; an exception
                // from either call is dropped without logging.
                FirebasePerformance.getInstance().isPerformanceCollectionEnabled = false
            } catch (ignore: Exception) {
            }
        }

        Logger.Log.info("HeartbeatProvider End")

        return true
    }

    /**
     * No data is served: each CRUD method ignores its arguments and returns a fixed value.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String {
        return "heartbeat"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        return Uri.parse("")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    class HeartbeatJobService : JobService() {

        companion object {}

        /**
         * Returning true tells JobScheduler the work goes on after this method returns, so every
         * path in the block must end in jobFinished; passing false there means the job is not
         * rescheduled for retry.
         */
        override fun onStartJob(jobParams: JobParameters?): Boolean {
            Logger.Log.info("Starting Heartbeat Job")
            doAsync {
                // Stays false unless the time check passes, so an exception while reading or
                // saving preferences ends the job without sending.
                var canSendFlag = false
                try {
                    Logger.Log.info("Settings sendAnalytics flag")
                    val preferences = SdkAccessor.get(applicationContext).preferences
                    // A time that was never saved reads as 0.
                    val lastTimestamp = preferences.getLongPreference("heartbeat_last_timestamp", 0)

                    // Send at most once every 12 hours
                    if (WeplanDate(lastTimestamp).plusHours(12).isBeforeNow()) {
                        // The new time is saved before sending, so a failed send still holds off
                        // the next attempt for 12 hours; with periodic runs about 4 hours apart, a
                        // send at 08:00 makes the runs near 12:00 and 16:00 skip.
                        preferences.saveLongPreference("heartbeat_last_timestamp", WeplanDateUtils.nowMillis())
                        canSendFlag = true
                    } else {
                        Logger.Log.info("Skipping heartbeat")
                    }
                } catch (ignore: Exception) {}

                uiThread {
                    try {
                        if (canSendFlag) {
                            Logger.Log.info("Init Analytics")
                            HeartbeatTrigger.init(applicationContext)
                            // jobFinished waits for the sendAnalytics callback; if that callback
                            // never runs, the job is not finished on this path.
                            HeartbeatTrigger.sendAnalytics(applicationContext) {
                                Logger.Log.info("Finishing Job after sending analytics")
                                jobFinished(jobParams, false)
                            }
                        } else {
                            Logger.Log.info("Finishing Job not sending analytics (banTime)")
                            jobFinished(jobParams, false)
                        }
                    } catch (e: Exception) {
                        Logger.Log.error(e, "Finishing Job after exception")
                        jobFinished(jobParams, false)
                    }
                }
            }
            return true
        }

        /**
         * Returning false asks JobScheduler not to retry work that was stopped early; the periodic
         * schedule still fires again.
         */
        override fun onStopJob(jobParameters: JobParameters?): Boolean {
            return false
        }
    }
}
