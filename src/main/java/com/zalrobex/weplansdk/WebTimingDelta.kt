/*
 * Long durations of each page-load phase, from redirect and DNS through processing and load.
 */
package com.zalrobex.weplansdk

interface WebTimingDelta {
    val redirect: Long
    val appCache: Long
    val dns: Long
    val tcp: Long
    val request: Long
    val response: Long
    val unload: Long
    val processing: Long
    val domContentLoaded: Long
    val load: Long
}
