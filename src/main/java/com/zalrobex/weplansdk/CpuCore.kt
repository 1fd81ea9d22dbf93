/*
 * One CPU core's index, frequency bounds and current frequency, with an optional temperature that
 * is null in the default.
 */
package com.zalrobex.weplansdk

interface CpuCore {
    val index: Int
    val minFreq: Int
    val maxFreq: Int
    val currentFreq: Int
    val temp: Int?

    object Default : CpuCore {
        override val index: Int = 0
        override val minFreq: Int = 0
        override val maxFreq: Int = 0
        override val currentFreq: Int = 0
        override val temp: Int? = null
    }
}
