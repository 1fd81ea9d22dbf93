package com.tordato.countryradios.screens.main

import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import navigation.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun mainScreenShowsTheNationalsTabOfItsBottomBar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val bar = activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)!!
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(ViewIds.navNationals, activity.findNavController(ViewIds.navHostFragment).currentDestination!!.id)
        // Phones have no podcasts tab.
        assertNull(bar.menu.findItem(ViewIds.navPodcasts))
    }
}
