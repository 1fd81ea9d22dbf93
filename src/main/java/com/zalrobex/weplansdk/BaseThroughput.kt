/*
 * A switch for saving byte histograms with throughput readings, off by default.
 */
package com.zalrobex.weplansdk

interface BaseThroughput {
    val saveBytesHistogram: Boolean

    object Default : BaseThroughput {
        override val saveBytesHistogram: Boolean = false
    }
}
