/*
 * Exercises the settings dialog's PreferencesFragment with a real MediaService2 bound into the
 * application, since the screen connects to it as a browser. Each opened screen's controller is
 * kept so the @After step can reset the night mode to dark while the service is still bound, let
 * the resulting recreations run, and only then pause, stop and destroy every screen. The tests
 * check that a written night-mode value changes AppCompatDelegate's default mode, that title text
 * reaches a 4.5:1 contrast ratio on the fragment's background in both themes, and that the
 * subscription, upgrade and tracking entries react to clicks.
 */
package com.tordato.countryradios.screens.preferences

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PreferencesFragmentTest {

    /**
     * Every controller openSettings builds is appended here, so a test that opens several screens
     * leaves several to tear down.
     */
    private val screens = mutableListOf<ActivityController<SettingsDialogActivity>>()

    // Back to the app's default display mode (dark) while the media service is still bound: the
    // screens earlier tests left open are recreated now, not in a later test.
    @After
    fun restoreDisplayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        // Idling lets the mode change recreate the open screens before they are destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        screens.forEach { it.pause().stop().destroy() }
    }

    private fun openSettings(): SettingsDialogActivity {
        // The screen connects to the media service as its browser; bind it to the real one.
        val app = RuntimeEnvironment.getApplication()
        // A new service instance is built on each call and registered for the component, so each
        // screen opened binds to the latest one.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        return Robolectric.buildActivity(SettingsDialogActivity::class.java).setup().also { screens += it }.get()
    }

    /**
     * single throws unless the activity holds exactly one fragment, so read it before anything
     * else is added.
     */
    private val SettingsDialogActivity.fragment get() = supportFragmentManager.fragments.single() as PreferencesFragment

    @Test
    fun aChangedDisplayModeIsApplied() {
        val activity = openSettings()
        assertNotNull(activity.fragment.findPreference(activity.getString(R.string.pref_night_mode)))

        // commit writes synchronously and the mode is read straight after, so the screen must
        // apply the change while the write is handled; here an empty value must give
        // MODE_NIGHT_NO.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(R.string.pref_night_mode), "").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(R.string.pref_night_mode), "auto").commit()
        // The value auto maps to following the system setting.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun titlesAreReadableOnTheBackgroundInBothThemes() {
        val app = RuntimeEnvironment.getApplication()
        // Each pair is the saved preference value and the mode it matches: yes for dark, the empty
        // value for light.
        for ((saved, mode) in listOf("yes" to AppCompatDelegate.MODE_NIGHT_YES, "" to AppCompatDelegate.MODE_NIGHT_NO)) {
            // Saved too, as the screen saves it: a splash left open by an earlier test reapplies it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_night_mode), saved).commit()
            AppCompatDelegate.setDefaultNightMode(mode)
            val activity = openSettings()
            // The cast fails if the fragment's background is not a plain ColorDrawable.
            val background = (activity.fragment.requireView().background as ColorDrawable).color
            // The text colour of the preferences' titles.
            val text = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).run {
                // getColor falls back to 0 when the attribute is missing; the typed array is
                // recycled once read.
                getColor(0, 0).also { recycle() }
            }
            // 4.5 is the WCAG AA minimum contrast for normal text; ColorUtils.calculateContrast
            // requires an opaque background colour.
            assertTrue("mode $mode", ColorUtils.calculateContrast(text, background) >= 4.5)
        }
    }

    @Test
    fun upgradeSubscriptionAndTrackingEntriesAct() {
        val activity = openSettings()
        val fragment = activity.fragment
        // Looks a preference up by its key string resource and returns null when the entry has
        // been removed from the screen.
        fun entry(key: Int) = fragment.findPreference<Preference>(activity.getString(key))

        // Not the lite build: the account entry is taken off the screen.
        assertNull(entry(R.string.pref_account))

        // The billing stand-in answers unpaid: the subscription shows as not active, also after a
        // refresh.
        entry(R.string.pref_subscription)!!.performClick()
        // The summary is read after the click, so it reflects the refreshed answer.
        assertEquals(activity.getString(R.string.subscription_inactive), entry(R.string.pref_subscription)!!.summary)

        // No store connection: the upgrade entry opens the upgrade screen.
        entry(R.string.pref_upgrade)!!.performClick()
        // Idling lets the pending fragment transaction run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("upgrade"))

        // The tracking entry is a switch; a click turns it on and stores it.
        val tracking = entry(R.string.pref_tracking) as TwoStatePreference
        // The switch starts off here, so one click turns it on; the stored value is read with
        // false as its default.
        tracking.performClick()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.pref_tracking), false))
    }
}
