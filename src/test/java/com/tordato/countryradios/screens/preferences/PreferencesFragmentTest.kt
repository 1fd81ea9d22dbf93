package com.tordato.countryradios.screens.preferences

import android.content.ComponentName
import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferencesFragmentTest {

    @Test
    fun aChangedDisplayModeIsApplied() {
        // The screen connects to the media service as its browser; bind it to the real one.
        val app = RuntimeEnvironment.getApplication()
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val activity = Robolectric.buildActivity(SettingsDialogActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as PreferencesFragment
        assertNotNull(fragment.findPreference(activity.getString(R.string.pref_night_mode)))

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(R.string.pref_night_mode), "").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(R.string.pref_night_mode), "auto").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }
}
