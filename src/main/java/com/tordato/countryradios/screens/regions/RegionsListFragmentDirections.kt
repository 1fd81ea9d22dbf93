/*
 * Builds the navigation action from the region list to the region detail, carrying the region's id
 * and name as arguments. The action compares and hashes by both values, so two actions for the
 * same region are equal.
 */
package com.tordato.countryradios.screens.regions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class RegionsListFragmentDirections {
    class ActionToRegionDetailFragment(
        val argRegionId: Long,
        val argRegionName: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_to_region_detail

        override val arguments: Bundle
            get() {
                val args = Bundle()
                // The receiving destination reads the values under these exact keys.
                args.putLong("argRegionId", argRegionId)
                args.putString("argRegionName", argRegionName)
                return args
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToRegionDetailFragment) return false
            if (argRegionId != other.argRegionId) return false
            if (argRegionName != other.argRegionName) return false
            return true
        }

        override fun hashCode(): Int {
            // The standard 31-multiplier mix: the id's hash, times 31, plus the name's hash.
            var result = argRegionId.hashCode()
            result = 31 * result + argRegionName.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionToRegionDetailFragment(" +
                    "argRegionId=$argRegionId, " +
                    "argRegionName=$argRegionName" +
                    ")"
        }
    }

    companion object {
        /**
         * The regionId parameter is stored as argRegionId.
         */
        fun actionToRegionDetail(
            regionId: Long,
            argRegionName: String
        ): NavDirections = ActionToRegionDetailFragment(
            argRegionId = regionId, argRegionName = argRegionName
        )
    }
}
