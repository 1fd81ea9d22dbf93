/*
 * Checks when RaterPrompt.showRater opens RaterActivity, based on the launch count kept in the
 * app_usage preferences. prompt runs showRater on the IO dispatcher and keeps idling the main
 * looper until it completes. sessions writes launch_count directly, so each step of the test sets
 * the current session number.
 */
package app.rater

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.tordato.countryradios.screens.rater.RaterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RaterPromptTest {

    /** Runs the prompt off the main thread and lets the main looper run its start of the activity. */
    private fun prompt(activity: Activity): Boolean {
        val result = GlobalScope.async(Dispatchers.IO) { RaterPrompt.showRater(activity) }
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s, then idles once more to run anything posted last. getCompleted throws
        // IllegalStateException if the call has not finished.
        while (!result.isCompleted && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()
        return result.getCompleted()
    }

    private fun sessions(activity: Activity, count: Int) =
        activity.getSharedPreferences("app_usage", Context.MODE_PRIVATE).edit().putInt("launch_count", count).commit()

    @Test
    fun showsFromTheThirdSessionOnceThenWaitsTheInterval() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        sessions(activity, 2)
        // With two sessions there is no prompt; the third session is the first that can show it.
        assertFalse(prompt(activity))

        sessions(activity, 3)
        assertTrue(prompt(activity))
        assertEquals(RaterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Same session, then the two sessions of the interval: no prompt.
        assertFalse(prompt(activity))
        sessions(activity, 5)
        assertFalse(prompt(activity))
        sessions(activity, 6)
        // Session 6 is three sessions after the prompt shown at 3, so the prompt returns.
        assertTrue(prompt(activity))
    }
}
