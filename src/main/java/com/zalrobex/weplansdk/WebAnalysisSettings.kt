/*
 * Two waits of a web test in millis, a load wait and a maximum; Default sets both to 0.
 */
package com.zalrobex.weplansdk

interface WebAnalysisSettings {
    val loadWaitMillis: Long
    val maxWaitMillis: Long

    object Default : WebAnalysisSettings {
        override val loadWaitMillis: Long = 0L
        override val maxWaitMillis: Long = 0L
    }
}
