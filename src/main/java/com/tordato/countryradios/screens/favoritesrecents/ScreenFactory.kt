package com.tordato.countryradios.screens.favoritesrecents

import androidx.navigation.ActionOnlyNavDirections
import com.tordato.countryradios.R
import navigation.NavGraphDirections
import androidx.navigation.NavDirections

abstract class ScreenFactory {
    companion object {
        /**
         * Wraps the generated navigation action so callers need not reference NavGraphDirections.
         */
        fun stationStore(): NavDirections {
            return ActionOnlyNavDirections(R.id.actionStationStore)
        }

        /** Opens the screen that reorders and removes favorites. */
        fun editFavorites(): NavDirections = ActionOnlyNavDirections(R.id.action_to_reorder_favorites)

        /** Opens the favorites and recents screen. */
        fun favoritesRecents(): NavDirections = ActionOnlyNavDirections(R.id.action_to_favorites_recents)
    }
}
