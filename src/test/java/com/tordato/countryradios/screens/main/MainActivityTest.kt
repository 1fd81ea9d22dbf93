package com.tordato.countryradios.screens.main

import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import com.garlano.ituner.media.service2.MediaService2
import com.google.android.material.bottomnavigation.BottomNavigationView
import navigation.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun mainScreenShowsTheNationalsTabOfItsBottomBar() {
        val app = RuntimeEnvironment.getApplication()
        // No player service runs here: the screens' media browsers find it unbindable.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val bar = activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)!!
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(ViewIds.navNationals, activity.findNavController(ViewIds.navHostFragment).currentDestination!!.id)
        // Phones have no podcasts tab.
        assertNull(bar.menu.findItem(ViewIds.navPodcasts))
    }
}
