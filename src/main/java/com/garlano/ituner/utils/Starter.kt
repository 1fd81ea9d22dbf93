/*
 * Boot hook that hands the context on to ExactAlarmPermissions.onBootReceived.
 */
package com.garlano.ituner.utils

import android.content.Context

/**
 * Work done once the device has booted: alarms don't survive a reboot, so they are re-armed.
 */
object Starter {

    fun onBootCompleted(context: Context) {
        ExactAlarmPermissions.onBootReceived(context)
    }
}
