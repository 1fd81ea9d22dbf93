/*
 * ConsentIManager copies the IAB consent keys from the default shared preferences into consentJson
 * when it is constructed. It stores an empty string for a key that isn't set and starts in
 * ConsentState.UNKNOWN. The JSON then has to follow later edits to the default preferences without
 * the manager being rebuilt. The same key written to a different preferences file must leave the
 * JSON unchanged.
 */
package io.display.sdk.consent;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentIManagerTest {

    @Test
    public void mirrorsTheTcfPreferencesIntoJsonAndFollowsLaterEdits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the manager reads them in
        // its constructor.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("IABConsent_CMPPresent", true)
                .putString("IABConsent_SubjectToGDPR", "1")
                .putString("IABConsent_ConsentString", "BOabc")
                .commit();

        ConsentIManager manager = new ConsentIManager(context);

        assertEquals(true, manager.consentJson.getBoolean("IABConsent_CMPPresent"));
        assertEquals("1", manager.consentJson.getString("IABConsent_SubjectToGDPR"));
        assertEquals("BOabc", manager.consentJson.getString("IABConsent_ConsentString"));
        // Nothing was stored under this key, so it is mirrored as "".
        assertEquals("", manager.consentJson.getString("IABConsent_ParsedVendorConsents"));
        assertEquals(ConsentState.UNKNOWN, manager.consentState);

        // Written after construction; the JSON picks this up with no new manager, so the manager
        // must be listening for changes.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABConsent_ParsedVendorConsents", "0101").commit();
        // the same key in another preferences file is not mirrored
        context.getSharedPreferences("other", Context.MODE_PRIVATE).edit()
                .putString("IABConsent_ConsentString", "other").commit();

        assertEquals("0101", manager.consentJson.getString("IABConsent_ParsedVendorConsents"));
        // Still the value from the default file, even though "other" now holds a different consent
        // string.
        assertEquals("BOabc", manager.consentJson.getString("IABConsent_ConsentString"));
    }
}
