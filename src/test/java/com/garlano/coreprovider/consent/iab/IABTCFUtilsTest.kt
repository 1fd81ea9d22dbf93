/*
 * Writes the two IAB TCF purpose strings into default shared preferences and checks the ads mode
 * read back for each pair. It also decodes Google additional-consent strings of both versions.
 */
package com.garlano.coreprovider.consent.iab

import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.model.AdsMode
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IABTCFUtilsTest {

    private fun adsModeFor(consents: String?, legitimateInterests: String?): AdsMode {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so getAdsMode reads the new strings. putString with null
        // removes the key, which is how the first case stores no consents.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_PurposeConsents", consents)
            .putString("IABTCF_PurposeLegitimateInterests", legitimateInterests)
            .commit()
        return IABTCFUtils.getAdsMode(app)
    }

    @Test
    fun theStoredPurposesPickTheAdsMode() {
        // With no consent string stored the mode is NONE, whatever the legitimate interests say.
        assertEquals(AdsMode.NONE, adsModeFor(null, "1111111111"))
        assertEquals(AdsMode.PERSONALIZED, adsModeFor("1111000000", "0100001011"))
        assertEquals(AdsMode.NON_PERSONALIZED, adsModeFor("1000000000", "0100001011"))
        assertEquals(AdsMode.LIMITED_ADS, adsModeFor("0000000000", "0100001011"))
        // All-zero legitimate interests give NONE here even though most consents are set.
        assertEquals(AdsMode.NONE, adsModeFor("1111110111", "0000000000"))
    }

    @Test
    fun additionalConsentVersionsDecode() {
        // In the version 2 string, the ids after the first tilde are consented and the ids after
        // dv. were only disclosed, as the asserts show. The version 1 string carries the consented
        // list alone.
        val v2 = TcfExtensions.decodeGoogleAdditionalConsent("2~89.2008~dv.1301")
        assertTrue(v2.hasUserConsented("2008"))
        assertTrue(v2.wasDisclosed("1301"))
        assertFalse(v2.hasUserConsented("1301"))
        assertTrue(TcfExtensions.decodeGoogleAdditionalConsent("1~89.2008").hasUserConsented("89"))
    }
}
