/*
 * Covers the consent screen shown outside GDPR. Accepting tells consent listeners, stores the
 * answer under NOT_GDPR_CONSENT and finishes the screen. The consent manager opens this screen
 * when UMP reports that consent is not required and no form exists, but only until an answer is
 * stored. The second test sets UMP's private status fields by reflection and puts them back in
 * finally, so later tests see the status they started with.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import app.consent.AdsConsentManager
import app.consent.ConsentManager
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotGdprConsentActivityTest {

    @Test
    fun acceptingStoresTheAnswerAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val answers = mutableListOf<Boolean>()
        // Only onConsentChanged records, so the list should end holding exactly one true.
        AdsConsentManager(app).addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}
            override fun onConsentChanged(granted: Boolean) { answers += granted }
        })

        val activity = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().get()
        // performClick runs the handler at once, so the results can be checked right after it.
        activity.findViewById<android.view.View>(com.garlano.coreprovider.ads.R.id.acceptButton)!!.performClick()

        assertEquals(listOf(true), answers)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NOT_GDPR_CONSENT", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun outsideGdprTheConsentFlowOpensThisScreenUntilItsAnswerIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ConsentManager(app)
        manager.attachActivity(host)
        shadowOf(Looper.getMainLooper()).idle()

        // UMP's answer outside GDPR (the stand-in has no region): not required, and no form.
        val info = UserMessagingPlatform.getConsentInformation(app)
        // Both fields are private to the UMP library and are reached by reflection. If either is
        // renamed, this test breaks at run time.
        val status = ConsentInformation::class.java.getDeclaredField("consentStatus").apply { isAccessible = true }
        val formAvailable = ConsentInformation::class.java.getDeclaredField("consentFormAvailable").apply { isAccessible = true }
        val before = status.getInt(info)
        status.setInt(info, ConsentInformation.ConsentStatus.NOT_REQUIRED)
        formAvailable.setBoolean(info, false)
        try {
            manager.requestConsentUpdate(fromUser = true)
            // nextStartedActivity takes the intent off the host's list of started activities, so a
            // later read sees only newer starts.
            val started = shadowOf(host).nextStartedActivity
            assertEquals(NotGdprConsentActivity::class.java.name, started.component!!.className)

            // Building the screen from the captured intent gives it whatever extras the manager
            // sent.
            val screen = Robolectric.buildActivity(NotGdprConsentActivity::class.java, started).setup().get()
            screen.findViewById<android.view.View>(com.garlano.coreprovider.ads.R.id.declineButton)!!.performClick()
            assertEquals(false, manager.getPersonalizedConsent())

            // The answer is stored: a later update request opens nothing.
            manager.requestConsentUpdate(fromUser = true)
            // A null means the second request started no activity at all.
            assertNull(shadowOf(host).nextStartedActivity)
        } finally {
            status.setInt(info, before)
            formAvailable.setBoolean(info, true)
        }
    }
}
