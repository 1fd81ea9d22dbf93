/*
 * Builds argument-free navigation directions for the world screens, each wrapping a fixed ViewIds
 * action id in an action-only directions object.
 */
package com.tordato.countryradios.screens.world

import androidx.navigation.NavDirections as Directions
import androidx.navigation.ActionOnlyNavDirections as NavAction
import navigation.ViewIds

abstract class WorldNavigation {

    companion object {
        fun toNearbyCountries(): Directions = NavAction(ViewIds.worldAction)
        fun toTopByGenres(): Directions = NavAction(ViewIds.worldAltAction)
    }
}
