package com.zalrobex.weplansdk

/**
 * Memory amounts with a low-memory flag. Defaults reports zero for every amount and not low.
 */
interface MemoryInfo {
    val available: Long
    val total: Long
    val threshold: Long
    val isLow: Boolean

    object Defaults : MemoryInfo {
        override val available: Long = 0L
        override val total: Long = 0L
        override val threshold: Long = 0L
        override val isLow: Boolean = false
    }
}
