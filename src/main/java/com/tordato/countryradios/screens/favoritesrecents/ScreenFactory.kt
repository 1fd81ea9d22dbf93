package com.tordato.countryradios.screens.favoritesrecents

import navigation.NavGraphDirections
import routes.NavDirections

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
