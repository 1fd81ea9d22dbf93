/*
 * Checks that Robolectric creates the Application named in the manifest as a
 * CountryRadiosApplication, that it registers itself as BaseApplication's instance, and that its
 * home tabs repository and billing module exist once its posted start work has run.
 */
package com.tordato.countryradios

import android.os.Looper
import app.application.BaseApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryRadiosApplicationTest {

    @Test
    fun manifestApplicationStartsTheAppLocked() {
        val app = RuntimeEnvironment.getApplication()
        // Runs the work the app's start posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(app is CountryRadiosApplication)
        assertSame(app, BaseApplication.getInstance())
        val base = app as BaseApplication
        assertNotNull(base.homeTabsRepository)
        assertNotNull(base.billingModule)
        // No purchase and no key: the billing stand-in answers unpaid, so the app stays locked.
        assertFalse(base.appUnlockRepository.isFeatureActive())
    }
}
