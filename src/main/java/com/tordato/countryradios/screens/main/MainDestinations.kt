/*
 * Tells whether a navigation destination is one of the bottom bar's top-level screens.
 */
package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination
import navigation.ViewIds

/** The bottom bar's destinations. */
object MainDestinations {
    private val topLevel = setOf(
        ViewIds.navNationals,
        ViewIds.navRegionals,
        ViewIds.navPodcasts,
        ViewIds.navFavorites,
        ViewIds.navWorld
    )

    /**
     * A null destination gives a null id, which is not in the set, so the result is false.
     */
    fun isTopLevel(destination: NavDestination?): Boolean = destination?.id in topLevel
}
