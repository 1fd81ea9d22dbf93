/*
 * When the app process creates this provider, it schedules the periodic heartbeat job and decides
 * whether to enable the SDK on its own. onCreate initializes the date utilities on the calling
 * thread. A doAsync block then runs three independent steps: scheduling HeartbeatJobService
 * through JobScheduler, notifying SdkReceiver that the SDK is enabled when auto-init is allowed,
 * and syncing the SDK work mode. Each step has its own try, so a failure in one does not skip the
 * later ones. The data methods return fixed values.
 */
package com.zalrobex.sdk.core.provider

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.DeviceStateHelper
import com.zalrobex.weplansdk.NotificationController

class HostProvider : ContentProvider() {

    private companion object {}

    override fun onCreate(): Boolean {
        Logger.Log.info("HostProvider Start")
        val context = context

        // asyncResult is null only when there is no context; it serves just to log that case.
        val asyncResult = if (context != null) {
            try {
                WeplanDateUtils.init(context)
            } catch (e: Exception) {
                Logger.Log.error(e, "Error initializing WeplanDateUtils")
            }

            doAsync {
                try {
                    // JobScheduler exists from Lollipop on, so older versions get no heartbeat
                    // job.
                    if (OSVersionUtils.isGreaterOrEqualThanLollipop()) {
                        scheduleHeartbeat(context)
                    }
                } catch (e: Exception) {
                    Logger.Log.error(e, "Error trying to configure heartbeat")
                }

                try {
                    // Enabling needs both DeviceStateHelper.shouldAutoInit and a notification kind
                    // other than CustomForeground; a failure of either check logs the same
                    // message.
                    if (DeviceStateHelper.shouldAutoInit(context, true)) {
                        if (!isCustomForegroundMode(context)) {
                            SdkReceiver.notifySdkEnabled(context)
                            Logger.Log.info("Notify sdk Enable from SdkProvider")
                        } else {
                            Logger.Log.info("Not autoinitializing sdk because conditions are not met")
                        }
                    }  else {
                        Logger.Log.info("Not autoinitializing sdk because conditions are not met")
                    }
                } catch (e: Exception) {
                    Logger.Log.error(e, "Error initializing SDK")
                }

                try {
                    // Runs whether or not the SDK was enabled above.
                    SdkReceiver.syncSdkWorkMode(context)
                } catch (e: Exception) {
                    Logger.Log.error(e, "Error syncing SdkWorkMode")
                }
            }
        } else null

        if (asyncResult == null)
            Logger.Log.info("HostProvider doesn't has valid context")

        Logger.Log.info("HostProvider End")
        return true
    }


    /**
     * True only when NotificationController's current kind is a
     * SdkNotificationKind.CustomForeground.
     */
    private fun isCustomForegroundMode(context: Context) =
        NotificationController.get(context).currentKind() is SdkNotificationKind.CustomForeground


    private fun scheduleHeartbeat(context: Context) {
        Logger.Log.info("Start Scheduler")
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancelling the same job id first means each process start replaces the earlier schedule
        // instead of keeping its timing.
        jobScheduler.cancel(87727)
        // The job runs on any network, survives reboots through setPersisted, retries with a
        // linear 10000 ms backoff, and repeats every 14400000 ms, that is 4 hours;
        // HeartbeatJobService itself limits sends to one per 12 hours.
        jobScheduler.schedule(
            JobInfo.Builder(87727, ComponentName(context, HeartbeatProvider.HeartbeatJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setRequiresCharging(false)
                .setBackoffCriteria(10000, JobInfo.BACKOFF_POLICY_LINEAR)
                .setPeriodic(14400000)
                .build())
    }

    /**
     * No data is served; the CRUD methods return fixed values for any input.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String {
        return "host"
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
}
