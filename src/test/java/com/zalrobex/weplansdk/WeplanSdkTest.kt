/*
 * Enabling the SDK through its builder and then disabling it should drive both the job scheduler
 * and the sampling controller. A valid id and secret must report exactly one init to the listener
 * and leave one pending job. The controller then runs a start and finish cycle that ends when a
 * SamplingEvent.End is dispatched. After disable, no jobs remain and a new start completes without
 * running its start action. A blank secret must report a single error and schedule nothing.
 */
package com.zalrobex.weplansdk

import android.app.job.JobScheduler
import android.content.Context
import com.zalrobex.weplansdk.init.WeplanSdkException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeplanSdkTest {

    private val app = RuntimeEnvironment.getApplication()
    private val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * Keeps callback names in arrival order, so an assertion such as listOf("init") proves both
     * which callback fired and that it fired only once.
     */
    private class Recorder : WeplanSdkCallback {
        val events = mutableListOf<String>()
        override fun onSdkError(sdkException: WeplanSdkException) { events += "error" }
        override fun onSdkInit() { events += "init" }
    }

    @Test
    fun enableStartsSamplingAndDisableStopsIt() {
        val recorder = Recorder()
        WeplanSdk.withContext(app).withClientId("id").withClientSecret("secret").listening(recorder).enable()

        assertEquals(listOf("init"), recorder.events)
        assertEquals(1, scheduler.allPendingJobs.size)
        val started = mutableListOf<String>()
        // The first lambda runs when sampling starts and the second when it ends, so "finish" can
        // only appear after the End event below reaches the bus.
        SdkControllerProvider.get(app).start({ started += "start" }) { started += "finish" }
        SamplingEventBus.instance.dispatcher.dispatch(SamplingEvent.End)
        assertEquals(listOf("start", "finish"), started)

        WeplanSdk.disable(app)

        assertTrue(scheduler.allPendingJobs.isEmpty())
        // After disable only the finish action runs, so the list grows by "finished at once" alone
        // and "start again" never appears.
        SdkControllerProvider.get(app).start({ started += "start again" }) { started += "finished at once" }
        assertEquals(listOf("start", "finish", "finished at once"), started)
    }

    @Test
    fun enableWithoutSecretReportsAnError() {
        val recorder = Recorder()
        // A secret of a single space is rejected before any job is scheduled, so the listener sees
        // "error" and never "init".
        WeplanSdk.withContext(app).withClientId("id").withClientSecret(" ").listening(recorder).enable()

        assertEquals(listOf("error"), recorder.events)
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }
}
