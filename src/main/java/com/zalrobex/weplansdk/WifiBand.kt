/*
 * Classifies a wifi frequency in MHz into a band.
 */
package com.zalrobex.weplansdk

/** The wifi band a frequency (MHz) falls in, stored by its code. */
enum class WifiBand(val value: Int) {
    Unknown(-1), Band2GHz(2), Band5GHz(5), Band6GHz(6);

    companion object {
        /**
         * The ranges are inclusive and leave gaps: 2437 gives Band2GHz, while 5910 lies between
         * the 5 GHz and 6 GHz ranges and gives Unknown.
         */
        fun fromFrequency(frequency: Int): WifiBand = when (frequency) {
            in 2400..2500 -> Band2GHz
            in 4900..5900 -> Band5GHz
            in 5925..7125 -> Band6GHz
            else -> Unknown
        }
    }
}
