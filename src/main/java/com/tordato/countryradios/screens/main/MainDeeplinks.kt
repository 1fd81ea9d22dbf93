/*
 * Tells whether a destination belongs to the preferences tab; a null destination or a null route
 * counts as not.
 */
package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination

fun isPreferencesDestination(destination: NavDestination?): Boolean {
    return destination?.hasPreferencesTabPath() == true
}

private fun NavDestination.hasPreferencesTabPath(): Boolean {
    return route?.contains("/tab_preferences") == true
}
