/*
 * Checks that SdkInitializer schedules exactly one job when the consent callback answers yes, and
 * none when it answers no; fine location is granted in both cases. pendingJobsAfter grants the
 * permission and runs applyState with a callback that counts down a latch. It waits for the
 * callback to be asked, then polls the JobScheduler for up to 2 s.
 */
package app.sdk

import android.Manifest
import android.app.job.JobScheduler
import android.content.Context
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SdkInitializerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    private fun pendingJobsAfter(consent: Boolean): Int {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val asked = CountDownLatch(1)
        SdkInitializer(app, "client", "secret") { asked.countDown(); consent }.applyState()
        // The latch proves the consent callback ran; if it did not within 5 s, the test fails
        // here.
        assertTrue(asked.await(5, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 2000
        // The loop polls only while no job exists, so the no-consent case always waits the full 2
        // s before returning 0.
        while (scheduler.allPendingJobs.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return scheduler.allPendingJobs.size
    }

    @Test
    fun consentingUserWithLocationGetsTheSdkEnabled() {
        assertTrue(pendingJobsAfter(consent = true) == 1)
    }

    @Test
    fun withoutConsentTheSdkStaysOff() {
        assertTrue(pendingJobsAfter(consent = false) == 0)
    }
}
