/*
 * The time, the byte count and the progress recorded with a stream error.
 */
package com.zalrobex.weplansdk

interface StreamError {
    val snapshotMillis: Long
    val snapshotBytes: Long
    val progress: Double
}
