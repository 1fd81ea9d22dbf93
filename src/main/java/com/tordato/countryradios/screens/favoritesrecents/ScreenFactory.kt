package com.tordato.countryradios.screens.favoritesrecents

import navigation.NavGraphDirections
import androidx.navigation.NavDirections

abstract class ScreenFactory {
    companion object {
        /**
         * Wraps the generated navigation action so callers need not reference NavGraphDirections.
         */
        fun stationStore(): NavDirections {
            return NavGraphDirections.actionStationStore()
        }
    }
}
