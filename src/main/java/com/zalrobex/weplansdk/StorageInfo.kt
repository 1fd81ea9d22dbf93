/*
 * Storage sizes as available, total and free values, with a Default that is zero for all three.
 */
package com.zalrobex.weplansdk

interface StorageInfo {
    fun getAvailable(): Long
    fun getTotal(): Long
    fun getFree(): Long

    object Default : StorageInfo {
        override fun getAvailable(): Long = 0L
        override fun getTotal(): Long = 0L
        override fun getFree(): Long = 0L
    }
}
