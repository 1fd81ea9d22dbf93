package com.tordato.countryradios.screens.world

import navcore.Directions
import navcore.NavAction
import navigation.ViewIds

abstract class WorldNavigation {

    /**
     * Each call builds a new action from a fixed view id; the two directions differ only in which
     * action id they use.
     */
    companion object {
        fun worldDirection(): Directions = NavAction(ViewIds.worldAction)
        fun worldDirectionAlt(): Directions = NavAction(ViewIds.worldAltAction)
    }
}
