/*
 * Exercises ConsentManager on Robolectric with the UMP library in two tests. In the first,
 * attaching an activity loads consent information asynchronously, the form is requested, and a
 * separate answer call stores the result. In the second, a NOT_REQUIRED status with a form
 * available opens NotGdprConsentActivity instead. Listeners registered before attaching receive
 * the init result, the form request and the answer, in that order.
 */
package app.consent

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import consentcallbacks.ConsentInitListener
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    @Test
    fun consentIsAskedAndTheAnswerStored() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ConsentManager(app)
        val told = mutableListOf<String>()
        var answer: ConsentRecord? = null
        // Both listeners are set before attachActivity, so no callback from the load is missed.
        manager.setInitListener(object : ConsentInitListener {
            override fun onInitialized(canRequestAds: Boolean, isFailed: Boolean, fromCache: Boolean) {
                told += "initialized canRequestAds=$canRequestAds failed=$isFailed"
            }
        })
        manager.addConsentListener(object : ConsentListener {
            override fun onConsentRequested(shown: Boolean) { told += "form shown=$shown" }
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) { answer = result }
            override fun onConsentChanged(granted: Boolean) {}
        })

        // The stand-in's update finds consent required and no answer yet: no ads may be requested.
        manager.attachActivity(activity)
        // Right after attaching, the state is PRELOADING; idling the main looper runs the posted
        // update and moves the state to FINISHED.
        assertEquals(AdsConsentManager.LoadState.PRELOADING, manager.loadState())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AdsConsentManager.LoadState.FINISHED, manager.loadState())
        assertTrue(manager.isConsentRequired())
        assertFalse(manager.canRequestAds())

        // The form is asked for; dismissed without an answer, nothing is stored.
        manager.showConsentForm(activity, startedFromUser = true)
        // The init callback arrived during idling with canRequestAds false, and the form request
        // came after it.
        assertEquals(listOf("initialized canRequestAds=false failed=false", "form shown=true"), told)
        assertEquals(null, answer)

        // Showing the form does not report an answer; only this call stores the last-answer
        // timestamp and passes a record to onConsentResult.
        manager.notifyConsentAnswer(startedFromUser = true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertTrue(prefs.getLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", 0) > 0)
        assertEquals("REQUIRED", answer!!.status)
        assertFalse(answer!!.canRequestAds)
    }

    @Test
    fun consentNotRequiredOpensTheAppsOwnScreenEvenWithAFormAvailable() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ConsentManager(app)

        // UMP answers NOT_REQUIRED yet has a form: the app's own consent screen asks instead.
        val info = UserMessagingPlatform.getConsentInformation(app)
        // The status and form flags of ConsentInformation are read and written through reflection,
        // and the finally block restores them so the change does not outlast this test.
        val status = ConsentInformation::class.java.getDeclaredField("consentStatus").apply { isAccessible = true }
        val formAvailable = ConsentInformation::class.java.getDeclaredField("consentFormAvailable").apply { isAccessible = true }
        val before = status.getInt(info)
        val formBefore = formAvailable.getBoolean(info)
        status.setInt(info, ConsentInformation.ConsentStatus.NOT_REQUIRED)
        formAvailable.setBoolean(info, true)
        try {
            manager.showConsentForm(activity, startedFromUser = true)
            // nextStartedActivity returns the intent that the activity launched, and its component
            // must name NotGdprConsentActivity.
            assertEquals(NotGdprConsentActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        } finally {
            status.setInt(info, before)
            formAvailable.setBoolean(info, formBefore)
        }
    }
}
