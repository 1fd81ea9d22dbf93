/*
 * The screen's state with how long it was on and off. Either time may be null.
 */
package com.zalrobex.weplansdk

interface ScreenUsageInfo {
    val screenState: ScreenState
    val screenOnElapsedTime: Long?
    val screenOffElapsedTime: Long?
}
