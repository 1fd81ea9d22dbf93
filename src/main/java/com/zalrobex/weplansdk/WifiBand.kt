package com.zalrobex.weplansdk

/** The wifi band a frequency (MHz) falls in. */
enum class WifiBand {
    Unknown, Band2GHz, Band5GHz, Band6GHz;

    companion object {
        fun fromFrequency(frequency: Int): WifiBand = when (frequency) {
            in 2400..2500 -> Band2GHz
            in 4900..5900 -> Band5GHz
            in 5925..7125 -> Band6GHz
            else -> Unknown
        }
    }
}
