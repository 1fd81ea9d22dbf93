/*
 * Registers a persisted job and, when the system runs it, lets the SDK controller sample for a
 * bounded time. schedule swaps in a fresh job under a fixed id and makes it periodic only when the
 * database can take data. On start, the job service records the job-scheduler work mode and tags
 * analytics with it. It then posts a timed end runnable and starts the controller. The job is
 * finished by whichever comes first, the controller's completion callback or that runnable, and
 * stopping the job removes the pending runnable.
 */
package com.zalrobex.sdk.core.domain.controller.sampling

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalrobex.sdk.core.broadcast.receiver.HostReceiver
import com.zalrobex.sdk.core.repository.sqlite.SdkDatabaseAvailability
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.DefaultParams
import com.zalrobex.weplansdk.DefaultParamKey
import com.zalrobex.weplansdk.SamplingEventBus
import com.zalrobex.weplansdk.SamplingEvent
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.SdkController
import com.zalrobex.weplansdk.SdkControllerProvider
import com.zalrobex.weplansdk.UserProperties
import com.zalrobex.weplansdk.UserPropertyKey
import com.zalrobex.weplansdk.WorkMode

object SdkSamplingController {

    private const val JOB_ID = 27071987
    private const val LIMITED_JOB_TIME_SECS = 10
    private const val MILLIS: Int = 1000
    private const val DEFAULT_SKIPPED_TIME_REPORT_MINUTES = 15L
    /**
     * 1000 * 60 * 15 = 900000 ms, used as the periodic interval.
     */
    private const val DEFAULT_SKIPPED_TIME_REPORT: Long =
        MILLIS * 60 * DEFAULT_SKIPPED_TIME_REPORT_MINUTES

    fun schedule(context: Context) {
        Logger.info("Start Scheduler")

        val scheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Drops any job already registered under this id before the new one is built.
        scheduler.cancel(JOB_ID)

        // Persisted so the job outlives a reboot, and the linear backoff starts at 10 * 1000 =
        // 10000 ms.
        val builder = JobInfo.Builder(JOB_ID,
            ComponentName(context, SdkSampleJobService::class.java))
            .setPersisted(true)
            .setRequiresCharging(false)
            .setBackoffCriteria(MILLIS * 10L, JobInfo.BACKOFF_POLICY_LINEAR)

        // When data can't be generated, the job has no period and runs once.
        if (SdkDatabaseAvailability.canGenerateData(context)) {
            builder.setPeriodic(DEFAULT_SKIPPED_TIME_REPORT)
        }
        val jobInfo = builder.build()

        scheduler.schedule(jobInfo)
    }

    class SdkSampleJobService : JobService() {

        private val controller: SdkController by lazy { SdkControllerProvider.get(baseContext) }
        private val handler: Handler by lazy(MainHandlerProvider)
        /**
         * Set by startLimitedJob, so that endJobRunnable finishes the job it belongs to.
         */
        private var parameters: JobParameters? = null

        /**
         * Lazy, so the same Runnable instance is posted and later removed, since removeCallbacks
         * matches by identity.
         */
        private val endJobRunnable by lazy {
            Runnable {
                Logger.info("End Limited Job")
                SamplingEventBus.instance.dispatcher.dispatch(SamplingEvent.End)
                try {
                    parameters?.also {
                        jobFinished(it, false)
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Error finishing job")
                }
            }
        }

        private object StartSamplingAction : () -> Unit {
            override fun invoke() {
                Logger.info("SdkController started from limited job")
                SamplingEventBus.instance.dispatcher.dispatch(SamplingEvent.Start)
            }
        }

        private object WorkModeParamsSetter: (DefaultParams) -> Unit {
            override fun invoke(params: DefaultParams) {
                params.put(DefaultParamKey.SdkWorkMode, WorkMode.JobScheduler.getValue())
            }
        }

        private object WorkModeUserPropertySetter: (UserProperties) -> Unit {
            override fun invoke(userProperties: UserProperties) {
                userProperties.put(UserPropertyKey.SdkWorkMode, WorkMode.JobScheduler.getValue())
            }
        }

        /**
         * The handler is bound to the main looper, so endJobRunnable runs on the main thread.
         */
        private object MainHandlerProvider : () -> Handler {
            override fun invoke(): Handler = Handler(Looper.getMainLooper())
        }

        private fun startLimitedJob(jobParameters: JobParameters?) {
            Logger.info("Start Limited Job")
            parameters = jobParameters
            // Ends the job after the time limit unless the controller finishes it earlier
            handler.postDelayed(
                endJobRunnable,
                LIMITED_JOB_TIME_SECS * MILLIS.toLong()
            )

            // The completion callback finishes the job without asking for a reschedule.
            controller.start(StartSamplingAction) {
                jobFinished(jobParameters, false)
            }
        }

        override fun onNetworkChanged(params: JobParameters) {
            Logger.info("Network Change detected in JOB")
        }

        override fun onStartJob(parameters: JobParameters?): Boolean {
            Logger.info("Job Started")
            // The work mode is recorded before analytics are tagged and before the controller
            // starts.
            WorkMode.setCurrent(WorkMode.JobScheduler)
            HostReceiver.update(baseContext, WorkMode.JobScheduler)

            SdkAccessor.get(this).analytics().also {
                it.setDefaultParams(WorkModeParamsSetter)
                it.setUserProperties(WorkModeUserPropertySetter)
            }

            startLimitedJob(parameters)

            // Returning true keeps the job active after this method returns, until jobFinished is
            // called.
            return true
        }

        override fun onStopJob(parameters: JobParameters?): Boolean {
            Logger.info("OnStopJob called")
            try {
                handler.removeCallbacks(endJobRunnable)
            } catch (e: Exception) {
                Logger.error(e, "Error trying to remove future job end")
            }
            // Returning true asks the system to reschedule the job after it is stopped.
            return true
        }
    }
}
