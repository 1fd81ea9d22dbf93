/*
 * Checks how SdkSamplingController.schedule registers its job with JobScheduler, depending on
 * whether the host app is debuggable. Both tests share the application and scheduler fields and
 * change the debuggable flag on the shared applicationInfo before scheduling.
 */
package com.zalrobex.sdk.core.domain.controller.sampling

import android.app.job.JobScheduler
import android.content.Context
import android.content.pm.ApplicationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkSamplingControllerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    @Test
    fun releaseHostGetsOnePersistedJobEveryFifteenMinutes() {
        // Clears FLAG_DEBUGGABLE so the host reads as non-debuggable.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()

        SdkSamplingController.schedule(app)
        // Scheduling twice must still leave exactly one pending job; single() fails if there are
        // two.
        SdkSamplingController.schedule(app)

        val job = scheduler.allPendingJobs.single()
        assertEquals(SdkSamplingController.SdkSampleJobService::class.java.name, job.service.className)
        assertTrue(job.isPeriodic)
        // 15 × 60 × 1000 = 900 000 ms.
        assertEquals(15 * 60 * 1000L, job.intervalMillis)
        assertTrue(job.isPersisted)
    }

    @Test
    fun debugHostGetsASingleRun() {
        // Sets FLAG_DEBUGGABLE; a debuggable host gets a single, non-periodic job.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE

        SdkSamplingController.schedule(app)

        assertFalse(scheduler.allPendingJobs.single().isPeriodic)
    }
}
