/*
 * Settings for mobility intervals: an enable flag, a minimum window for a mobility change, hints
 * based on cell counts and on time spent on a cell, a GPS speed that triggers a lock, and a
 * distance that unlocks still. Defaults turns the feature off and sets every number to zero.
 */
package com.zalrobex.weplansdk

interface MobilityIntervalSettings {
    val isEnabled: Boolean
    val minWindowMobilityChange: Int
    val hintMaxTimeCellMinutes: Int
    val hintNeighboringCellsMin: Int
    val hintCellsMinForInVehicle: Int
    val hintCellsMaxForStill: Int
    val hintConcentratedCellsMinForInVehicle: Int
    val triggerLockGpsSpeed: Double
    val unlockStillLocationDistance: Int

    object Defaults : MobilityIntervalSettings {
        override val isEnabled: Boolean = false
        override val minWindowMobilityChange: Int = 0
        override val hintMaxTimeCellMinutes: Int = 0
        override val hintNeighboringCellsMin: Int = 0
        override val hintCellsMinForInVehicle: Int = 0
        override val hintCellsMaxForStill: Int = 0
        override val hintConcentratedCellsMinForInVehicle: Int = 0
        override val triggerLockGpsSpeed: Double = 0.0
        override val unlockStillLocationDistance: Int = 0
    }
}
