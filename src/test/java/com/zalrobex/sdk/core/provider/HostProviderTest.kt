package com.zalrobex.sdk.core.provider

import android.app.job.JobScheduler
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostProviderTest {

    @Test
    fun startingTheProviderSchedulesThePeriodicHeartbeatJob() {
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        Robolectric.setupContentProvider(HostProvider::class.java)
        // The provider schedules off the main thread.
        val deadline = System.currentTimeMillis() + 30_000
        while (scheduler.getPendingJob(87727) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)

        val job = scheduler.getPendingJob(87727)!!
        assertEquals(HeartbeatProvider.HeartbeatJobService::class.java.name, job.service.className)
        assertEquals(14_400_000L, job.intervalMillis)
    }
}
