/*
 * Checks that a consent module stores accept and reject so that a new instance reads the same
 * answer, and that added listeners hear both answers in order.
 */
package com.garlano.coreprovider.consent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsConsentModuleTest {

    /**
     * The module reports the user inside the EEA and leaves its own accept and reject hooks empty,
     * so only the added listener records anything.
     */
    private class EeaModule : AdsConsentModule(RuntimeEnvironment.getApplication()) {
        override val isUserInsideEea = true
        override fun onConsentAccepted() {}
        override fun onConsentRejected() {}
    }

    @Test
    fun theAnswerIsStoredAndTold() {
        val answers = mutableListOf<String>()
        val module = EeaModule()
        module.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() { answers += "accepted" }
            override fun onConsentRejected() { answers += "rejected" }
        })

        module.consentAccepted()
        // A second instance reads the answer, which shows it is stored and not just held by the
        // module.
        assertTrue(EeaModule().hasUserConsentedPersonalizedAds())
        assertFalse(module.arePersonalizedAdsDisabled())

        module.consentRejected()
        assertFalse(EeaModule().hasUserConsentedPersonalizedAds())
        assertTrue(module.arePersonalizedAdsDisabled())
        assertEquals(listOf("accepted", "rejected"), answers)
    }
}
