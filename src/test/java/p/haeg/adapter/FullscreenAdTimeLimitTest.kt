/*
 * Checks that the fullscreen time-limit task force-closes a displayed activity whose class name is
 * on its list. The test subscribes to AFTER_AD_FORCE_CLOSED on an EventBus backed by its own scope
 * and hands a set-up Robolectric activity to the task. It then calls checkAndForceClose and runs
 * the main looper so posted work executes. It expects the event within five seconds carrying that
 * same activity, and the activity to be finishing.
 */
package p.haeg.adapter

import android.app.Activity
import android.os.Looper
import com.appharbr.sdk.engine.AdSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class FullscreenAdTimeLimitTest {
    /**
     * Default-dispatcher scope with a SupervisorJob, cancelled after each test so the bus's
     * coroutines stop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Before
    fun storage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = scope.cancel()

    @Test
    fun aListedActivityPastItsLimitIsFinishedAndReportedClosed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val eventBus = EventBus(scope)
        val closed = AtomicReference<Any?>()
        val done = CountDownLatch(1)
        eventBus.subscribe<Any?>(AdEventType.AFTER_AD_FORCE_CLOSED) {
            closed.set(it)
            done.countDown()
        }
        // The plain Activity class name is the only listed name, so the activity built above
        // matches it.
        val timeLimit = InterstitialLoadTask(eventBus, scope, AdSdk.ADMOB, AdSdk.ADMOB, listOf(Activity::class.java.name))
        timeLimit.onAdDisplayActivity(activity)

        timeLimit.checkAndForceClose()
        // Idling the main looper runs main-thread work queued by the check before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertSame(activity, closed.get())
        assertTrue(activity.isFinishing)
    }
}
