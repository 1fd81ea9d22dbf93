/*
 * Holds the two navigation directions of the locals flow, one toward the locals tab and one away
 * from it, each built fresh on every read.
 */
package com.tordato.countryradios.screens.locals

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class LocalsNavActions {
    companion object {
        val localsFromTabAction: NavDirections
            get() = ActionOnlyNavDirections(R.id.action_locals_from_tab)
        val localsToTabAction: NavDirections
            get() = ActionOnlyNavDirections(R.id.action_locals_to_tab)
    }
}
