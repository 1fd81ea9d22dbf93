package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainDeeplinksTest {

    @Test
    fun onlyARouteWithThePreferencesTabCountsAsPreferences() {
        val preferences = NavDestination("fragment").apply { route = "main/tab_preferences" }
        val home = NavDestination("fragment").apply { route = "main/tab_home" }
        assertTrue(isPreferencesDestination(preferences))
        assertFalse(isPreferencesDestination(home))
        assertFalse(isPreferencesDestination(NavDestination("fragment")))
        assertFalse(isPreferencesDestination(null))
    }
}
