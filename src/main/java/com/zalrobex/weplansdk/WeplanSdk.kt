/*
 * Turns the SDK on and off and keeps its state in a MODE_PRIVATE shared-preferences file named by
 * PREFERENCES. Builder.enable checks the credentials, writes them with the enabled flag, calls
 * launch on the work mode SdkAccessor returns and then reports to the callback. disable clears
 * only the flag and cancels the pending sampling jobs, and isEnabled reads the same flag.
 * isSdkProcess compares the running process name with the package name.
 */
package com.zalrobex.weplansdk

import android.app.ActivityManager
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import android.os.Process
import com.zalrobex.sdk.core.domain.controller.sampling.SdkSamplingController
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.init.WeplanSdkException

/**
 * The SDK's entry: `WeplanSdk.withContext(app).withClientId(..).withClientSecret(..)
 * .listening(callback).enable()` keeps the client's credentials and starts sampling;
 * [disable] stops it.
 */
object WeplanSdk {

    private const val PREFERENCES = "weplan_sdk"
    private const val KEY_CLIENT_ID = "client_id"
    private const val KEY_CLIENT_SECRET = "client_secret"
    private const val KEY_ENABLED = "enabled"

    /**
     * Keeps the application context when there is one, so a Builder made from an Activity does not
     * hold that Activity.
     */
    fun withContext(context: Context): Builder = Builder(context.applicationContext ?: context)

    /** True in the app's main process, the one the SDK's components run in. */
    fun isSdkProcess(context: Context): Boolean = currentProcessName(context) == context.packageName

    /**
     * Leaves the stored client id and secret in place. Only jobs whose service is
     * SdkSampleJobService are cancelled: with pending job 3 on that service and job 9 on an app
     * service, only 3 is cancelled and the host app's own job survives.
     */
    fun disable(context: Context) {
        // apply updates memory at once and writes to disk later, so isEnabled returns false right
        // away in this process.
        preferences(context).edit().putBoolean(KEY_ENABLED, false).apply()
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.allPendingJobs
            .filter { it.service.className == SdkSamplingController.SdkSampleJobService::class.java.name }
            .forEach { scheduler.cancel(it.id) }
        Logger.info("Sdk disabled")
    }

    /**
     * Defaults to false, so an install that never called enable reads as disabled.
     */
    internal fun isEnabled(context: Context): Boolean = preferences(context).getBoolean(KEY_ENABLED, false)

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * From API 28 the platform returns the name directly. Before that, the running processes are
     * searched for this pid, and a null list or no match gives null, which isSdkProcess treats as
     * not the SDK process.
     */
    private fun currentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /**
     * Collects the credentials and a listener; the internal constructor leaves withContext as the
     * only way in from outside this module.
     */
    class Builder internal constructor(private val context: Context) {
        /**
         * Both credentials start unset; enable rejects blank values, so skipping withClientId or
         * withClientSecret ends in onSdkError.
         */
        private var clientId: String = ""
        private var clientSecret: String = ""
        private var callback: WeplanSdkCallback? = null

        fun withClientId(clientId: String): Builder = apply { this.clientId = clientId }

        fun withClientSecret(clientSecret: String): Builder = apply { this.clientSecret = clientSecret }

        fun listening(callback: WeplanSdkCallback): Builder = apply { this.callback = callback }

        /**
         * Credentials and the enabled flag are written before launch and before onSdkInit, so the
         * callback runs only once the SDK is marked enabled. A secret made only of spaces counts
         * as blank, and without a listener a rejection reaches no one.
         */
        fun enable() {
            if (clientId.isBlank() || clientSecret.isBlank()) {
                callback?.onSdkError(WeplanSdkException("Client id and client secret are required"))
                return
            }
            preferences(context).edit()
                .putString(KEY_CLIENT_ID, clientId)
                .putString(KEY_CLIENT_SECRET, clientSecret)
                .putBoolean(KEY_ENABLED, true)
                .apply()
            SdkAccessor.get(context).getWorkMode().launch()
            callback?.onSdkInit()
        }
    }
}
