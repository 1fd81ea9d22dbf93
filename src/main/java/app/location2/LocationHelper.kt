/*
 * Reads and stores device coordinates in shared preferences and runs the location-permission flow.
 * Permission requests go out through requestLocationPermission, and the answer comes back through
 * onRequestPermissionsResult, which records the time and, if access was granted, calls
 * refreshLocation. Both refreshLocation and awaitLocation ask a LocationSource for coordinates,
 * and saveLocation writes them under the GPS keys and sends an update broadcast. getLocation later
 * reads those keys and falls back to the separately stored IP-based keys.
 */
package app.location2

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.application.BaseApplication
import app.location.Coordinates
import app.location.LocationSource
import logging.Logger
import app.ui.styles.AdKeys
import util.ReceiverRegistry
import helpers.NotificationHelper.edit
import helpers.NotificationHelper.getString
import helpers.NotificationHelper.putLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LocationHelper {

    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Resolved from BaseApplication on each access rather than held, so preference calls use
     * whatever instance it returns at call time.
     */
    val application: Application
        get() = BaseApplication.getInstance()

    // Prefers the stored GPS location and falls back to the IP-based one.
    @JvmStatic
    fun getLocation(): LocationData? {
        return getGpsLocation() ?: getNetworkLocation()
    }

    @JvmStatic
    fun getGpsLocation(): LocationData? {
        return try {
            val lat = getString(application, AdKeys.LATITUDE_KEY, null)
            val lon = getString(application, AdKeys.LONGITUDE_KEY, null)
            if (lat != null && lon != null) {
                LocationData(lat.toDouble(), lon.toDouble(), LocationData.Source.GPS)
            } else null
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getNetworkLocation(): LocationData? {
        return try {
            // The elvis returns exit early with null when either IP coordinate is missing.
            val lat = getString(application, AdKeys.IP_LATITUDE_KEY, null) ?: return null
            val lon = getString(application, AdKeys.IP_LONGITUDE_KEY, null) ?: return null
            LocationData(lat.toDouble(), lon.toDouble(), LocationData.Source.NETWORK_IP)
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        // Either coarse or fine access alone counts as granted.
        return LOCATION_PERMISSIONS.any { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        // True only when neither permission is held and the system would show a rationale for at
        // least one of them.
        return !hasLocationPermission(activity) &&
                LOCATION_PERMISSIONS.any { permission ->
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                }
    }

    /**
     * Denied once the user has answered no: the permission is not held and the system would now
     * show a rationale.
     */
    @JvmStatic
    fun isLocationPermissionDenied(activity: Activity): Boolean = shouldShowPermissionRationale(activity)

    @JvmStatic
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        // When access is already held, the dialog is skipped and coordinates are fetched straight
        // away.
        if (!hasLocationPermission(activity)) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode)
        } else {
            refreshLocation(activity)
        }
    }

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        // requireContext throws if the fragment is not attached.
        val context = fragment.requireContext()
        if (!hasLocationPermission(context)) {
            fragment.requestPermissions(LOCATION_PERMISSIONS, requestCode)
        } else {
            refreshLocation(context)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        var locationPermissionWasRequested = false
        var permissionGranted = false

        // Assumes grantResults lines up index for index with permissions. For example, permissions
        // [COARSE, FINE] with results [DENIED, GRANTED]: COARSE is found but denied, then FINE is
        // granted, so the loop breaks with both flags true.
        for (permission in LOCATION_PERMISSIONS) {
            val index = permissions.indexOf(permission)
            if (index != -1) {
                locationPermissionWasRequested = true
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true
                    break
                }
            }
        }

        // Results for other permissions are ignored. A location answer records the time whether it
        // was granted or denied.
        if (locationPermissionWasRequested) {
            recordLocationTime()
            if (permissionGranted) {
                refreshLocation(activity)
            }
        }
    }

    fun refreshLocation(context: Context) {
        // Runs on GlobalScope without waiting, so it outlives the caller and returns before any
        // coordinates are saved.
        GlobalScope.launch(Dispatchers.Default) {
            val source = LocationSource.createSource(context)
            val result = source.getLastLocation()
            // A failed or empty lookup ends quietly and leaves the stored coordinates unchanged.
            val location = result.getOrNull() ?: return@launch

            saveLocation(context, location)
            ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
        }
    }

    fun recordLocationTime() {
        val currentTime = System.currentTimeMillis()
        putLong(application, AdKeys.LAST_LOCATION_TIME_KEY, currentTime)
    }

    /**
     * Writes to the GPS keys, so getLocation prefers these values from then on. Coordinates are
     * stored as strings, matching how getGpsLocation parses them.
     */
    private fun saveLocation(context: Context, location: Coordinates) {
        edit(context) { editor ->
            editor.putString(context.getString(AdKeys.LATITUDE_KEY), location.latitude.toString())
            editor.putString(context.getString(AdKeys.LONGITUDE_KEY), location.longitude.toString())
        }
        ReceiverRegistry.sendBroadcast(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
    }

    /**
     * Suspends until the source answers or the timeout runs out. Failures are logged and nothing
     * is stored.
     */
    suspend fun awaitLocation(context: Context, timeoutMillis: Long) {
        val source = LocationSource.createSource(context)
        val result = source.getCurrentLocation(timeoutMillis)

        if (result.isFailure) {
            Logger.error("Error getting current location")
        }

        val location = result.getOrNull() ?: return
        // saveLocation runs on the Default dispatcher whatever context the caller is in.
        withContext(Dispatchers.Default) {
            saveLocation(context, location)
        }
    }
}
