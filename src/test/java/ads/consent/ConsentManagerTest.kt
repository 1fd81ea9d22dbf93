/*
 * Checks that ConsentManager.hasRequiredConsent reads the TCF vendor and purpose consent strings
 * from the default shared preferences and needs both the vendor bit and the required purposes.
 */
package ads.consent

import androidx.preference.PreferenceManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    @Test
    fun requiredConsentNeedsTheVendorAndEverySupportedPurpose() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The string has 1263 characters, and the last is its only '1'; the third case sets it to
        // '0' and the check fails, so the result depends on that position.
        val vendors = "0".repeat(1262) + "1"
        // Counting from one, purposes 1, 8 and 10 are '1'. commit() writes synchronously, so the
        // check sees the values at once.
        prefs.edit().putString("IABTCF_VendorConsents", vendors).putString("IABTCF_PurposeConsents", "10000001010").commit()
        assertTrue(ConsentManager.hasRequiredConsent(app))

        // Purpose 8 refused.
        prefs.edit().putString("IABTCF_PurposeConsents", "10000000010").commit()
        assertFalse(ConsentManager.hasRequiredConsent(app))

        // Every purpose, but not the vendor.
        prefs.edit().putString("IABTCF_VendorConsents", "0".repeat(1263)).putString("IABTCF_PurposeConsents", "11111111111").commit()
        assertFalse(ConsentManager.hasRequiredConsent(app))
    }
}
