/*
 * Five profile levels, each stored under a lowercase name.
 */
package com.zalrobex.weplansdk

/** The location profile level used in a situation, stored by its name. */
enum class ActivityStatus(val value: String) {
    None("none"), Low("low"), Balanced("balanced"), High("high"), Intense("intense");

    companion object {
        /**
         * Unknown names give Balanced; fromName("high") gives High.
         */
        fun fromName(name: String): ActivityStatus = values().firstOrNull { it.value == name } ?: Balanced
    }
}
