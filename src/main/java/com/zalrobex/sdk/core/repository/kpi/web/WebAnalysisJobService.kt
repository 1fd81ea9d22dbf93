/*
 * Runs one web analysis of a URL as a JobScheduler job and publishes its result. schedule stores
 * the URL and the settings, as JSON, in the job extras under the fixed job id 3011. onStartJob
 * reads them back and starts the analysis inside doAsync, so the job's start method returns at
 * once. When the analysis stops, a non-null result is published and jobFinished is called. An
 * empty URL ends the job immediately with nothing to run.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.AdEventDispatcher
import com.zalrobex.weplansdk.AdEventRouter
import com.zalrobex.weplansdk.WebAnalysisSettings

class WebAnalysisJobService : JobService() {

    companion object {
        fun schedule(context: Context, url: String, analysisSettings: WebAnalysisSettings) {
            try {
                val jobScheduler =
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // Only one pending web analysis job at a time
                jobScheduler.cancel(3011)
                // Cancelling 3011 first means a new call replaces a pending job rather than
                // queueing a second one; setPersisted(false) means the job does not survive a
                // reboot.
                val operation = JobInfo.Builder(
                    3011,
                    ComponentName(context, WebAnalysisJobService::class.java)
                )
                    .setPersisted(false)
                    .setRequiresCharging(false)

                // The settings travel as a JSON string because PersistableBundle holds only simple
                // values; getAnalysisSettings decodes them on the other side.
                val extras = PersistableBundle().apply {
                    putString("WebUrl", url)
                    putString("WebAnalysisSettings", analysisSettings.toJsonString())
                }

                operation.setExtras(extras)

                // Any exception while scheduling is caught and dropped, so the caller gets no
                // signal when the job was not queued.
                jobScheduler.schedule(operation.build())
            } catch (e: Exception) {
            }
        }
    }

    private fun getWebUrl(jobParameters: JobParameters): String {
        // A missing URL comes back as an empty string, which onStartJob treats as nothing to do.
        return jobParameters.extras.getString("WebUrl", "")
    }

    private fun getAnalysisSettings(jobParameters: JobParameters): WebAnalysisSettings {
        // A missing extra, or a null result from parsing, falls back to
        // WebAnalysisSettings.DEFAULT.
        val settingsJson = jobParameters.extras.getString("WebAnalysisSettings")?.let {
            WebAnalysisSettings.fromJsonString(it)
        }

        return settingsJson ?: WebAnalysisSettings.DEFAULT
    }

    private fun runAnalysis(url: String, settings: WebAnalysisSettings, callback: (AdEventDispatcher?) -> Unit) {
        try {
            // The result arrives later through onStop and may be null; if starting the analysis
            // throws, the error is logged and the callback is not invoked.
            WebViewWebAnalysisDataSource(this).doAnalysis(url, settings, onStop = { callback(it) })
        } catch (exception: Exception) {
            Logger.error(exception, "Error")
        }
    }

    private fun publishResult(result: AdEventDispatcher) {
        try {
            // Publishing errors are caught here, so jobFinished in onStartJob's callback still
            // runs afterwards.
            AdEventRouter.publish(this, result)
        } catch (e: Exception) {
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        try {
            Logger.info("StartWeb Analysis Job")
            // Returning true tells JobScheduler the work continues on another thread and the job
            // stays active until jobFinished; a null params or an empty URL returns false.
            return params?.run {
                val url = getWebUrl(this)
                val settings = getAnalysisSettings(this)

                if (url.isNotEmpty()) {
                    doAsync {
                        runAnalysis(url, settings) { result ->
                            result?.let(this@WebAnalysisJobService::publishResult)
                            // Passing false asks for no reschedule once this run has completed.
                            jobFinished(params, false)
                        }
                    }
                    true
                } else {
                    false
                }
            } ?: false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped before jobFinished is
     * called.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
