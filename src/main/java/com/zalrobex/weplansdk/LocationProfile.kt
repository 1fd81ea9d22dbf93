/*
 * Chooses a location request for each situation. ProfileConfig picks an ActivityStatus level for
 * each situation, and Settings holds the WeplanLocationSettings for each of the five levels.
 * Defaults builds each level by copying WeplanLocationSettings.Default and replacing only the
 * priority. Its config picks Balanced everywhere, so with these defaults every situation gets the
 * balanced-priority request.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings.LocationPriority

/** Location request settings per profile level, and which level each situation uses. */
object LocationProfile {

    /**
     * Pairs the level-to-request table with the config that decides which level a situation uses.
     */
    interface Settings {
        val config: ProfileConfig
        val none: WeplanLocationSettings
        val low: WeplanLocationSettings
        val balanced: WeplanLocationSettings
        val high: WeplanLocationSettings
        val intense: WeplanLocationSettings
    }

    /** The profile level used with the app in foreground, per coverage state and per activity. */
    interface ProfileConfig {
        val appForeground: ActivityStatus
        val coverageOff: ActivityStatus
        val coverageLimited: ActivityStatus
        val coverageNull: ActivityStatus
        val onFoot: ActivityStatus
        val walking: ActivityStatus
        val running: ActivityStatus
        val inVehicle: ActivityStatus
        val onBicycle: ActivityStatus
        val still: ActivityStatus
        val tilting: ActivityStatus
        val unknown: ActivityStatus

        /** The balanced level in every situation. */
        object Default : ProfileConfig {
            override val appForeground = ActivityStatus.Balanced
            override val coverageOff = ActivityStatus.Balanced
            override val coverageLimited = ActivityStatus.Balanced
            override val coverageNull = ActivityStatus.Balanced
            override val onFoot = ActivityStatus.Balanced
            override val walking = ActivityStatus.Balanced
            override val running = ActivityStatus.Balanced
            override val inVehicle = ActivityStatus.Balanced
            override val onBicycle = ActivityStatus.Balanced
            override val still = ActivityStatus.Balanced
            override val tilting = ActivityStatus.Balanced
            override val unknown = ActivityStatus.Balanced
        }
    }

    /** Each level is the default request at the matching priority. */
    object Defaults : Settings {
        /**
         * With ProfileConfig.Default every situation resolves to balanced, so a different config
         * is needed before none, low, high or intense are chosen.
         */
        override val config: ProfileConfig = ProfileConfig.Default
        override val none: WeplanLocationSettings = withPriority(LocationPriority.NoPower)
        override val low: WeplanLocationSettings = withPriority(LocationPriority.LowPower)
        override val balanced: WeplanLocationSettings = withPriority(LocationPriority.BalancedPowerAccuracy)
        override val high: WeplanLocationSettings = withPriority(LocationPriority.HighAccuracy)
        /**
         * intense uses the same HighAccuracy priority as high, so with these defaults the two
         * levels ask for the same request.
         */
        override val intense: WeplanLocationSettings = withPriority(LocationPriority.HighAccuracy)

        /**
         * Each call makes a new delegating object, in which every member except priority is
         * whatever WeplanLocationSettings.Default returns. The override beats the delegate, so the
         * priority is the only difference from Default.
         */
        private fun withPriority(priority: LocationPriority): WeplanLocationSettings =
            object : WeplanLocationSettings by WeplanLocationSettings.Default {
                override val priority: LocationPriority = priority
            }
    }
}
