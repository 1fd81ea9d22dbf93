/*
 * Flags Android 10 devices from a fixed list of manufacturers, returning false early on any other
 * API level.
 */
package com.tordato.utils.tracking

import android.os.Build

private val AFFECTED_MANUFACTURERS = listOf(
    "Blackview",
    "CUBOT",
    "DOOGEE",
    "HMD Global",
    "Motorola",
    "OUKITEL",
    "Ulefone",
)

object CheckTelephonyManagerRules {
    /**
     * True on Android 10 devices whose manufacturer is in [AFFECTED_MANUFACTURERS].
     */
    fun isDeviceAffectedByCrashes(): Boolean {
        if (Build.VERSION.SDK_INT != 29) {
            return false
        }
        for (manufacturer in AFFECTED_MANUFACTURERS) {
            // The match ignores case, so a Build.MANUFACTURER of "motorola" or "MOTOROLA" matches
            // "Motorola".
            if (manufacturer.contentEquals(Build.MANUFACTURER, true)) {
                return true
            }
        }
        return false
    }
}
