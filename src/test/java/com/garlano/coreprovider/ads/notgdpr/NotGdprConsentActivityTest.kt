package com.garlano.coreprovider.ads.notgdpr

import androidx.preference.PreferenceManager
import app.consent.AdsConsentManager
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotGdprConsentActivityTest {

    @Test
    fun acceptingStoresTheAnswerAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val answers = mutableListOf<Boolean>()
        AdsConsentManager(app).addConsentListener(object : ConsentListener {
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}
            override fun onConsentChanged(granted: Boolean) { answers += granted }
        })

        val activity = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(com.garlano.coreprovider.ads.R.id.acceptButton)!!.performClick()

        assertEquals(listOf(true), answers)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NOT_GDPR_CONSENT", false))
        assertTrue(activity.isFinishing)
    }
}
