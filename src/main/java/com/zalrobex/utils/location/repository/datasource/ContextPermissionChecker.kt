/*
 * Reports whether the app holds fine or coarse location permission, checking each through the
 * application context against the current process and user ids.
 */
package com.zalrobex.utils.location.repository.datasource

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

class ContextPermissionChecker constructor(
    private val context: Context
) : ClientPermissionChecker {

    private fun hasFusedLocationPermission(): Boolean = isPermissionGranted(context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
    private fun hasNetworkLocationPermission(): Boolean = isPermissionGranted(context.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun isPermissionGranted(context: Context, permission: String?): Boolean {
        val permGranted = permission?.let { context.checkPermission(it, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED }
        // The Manifest names passed in are non-null, so the throw only guards the nullable
        // parameter; a denied permission returns false.
        return permGranted ?: throw java.lang.IllegalArgumentException("permission is null")
    }

    override fun hasLocationPermission(): Boolean {
        // Fine permission is queried only when coarse permission is not granted.
        return (hasNetworkLocationPermission() || hasFusedLocationPermission())
    }
}
