/*
 * Manages the foreground state of the service and its media notification. startForeground builds a
 * notification through MediaNotificationBuilder, makes sure the service was started with
 * startForegroundService, and then promotes it. The location foreground type is added only when a
 * location permission and the foreground-location permission are both granted. updateNotification
 * detaches the service from the foreground while keeping the notification, and reposts it.
 * destroyNotification removes the notification and stops the service. wasInForeground is set by
 * moveToForegroundIfNecessary and cleared by the other two. Crashlytics logs and custom keys
 * record each step.
 */
package app.notification

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import media.MediaItemInfo

/**
 * Handles notification lifecycle and foreground management.
 */
class MediaNotificationHelper(val service: Service,
                              val notificationBuilder: MediaNotificationBuilder) {

    companion object {
        /**
         * startForeground and notify share this ID, so an update replaces the foreground
         * notification instead of adding a second one.
         */
        const val NOTIFICATION_ID = 34
    }

    @JvmField
    var wasInForeground = false

    init {
        FirebaseCrashlytics.getInstance().log("Creating notification helper")
    }

    fun hasLocationPermission(): Boolean {
        // Either the coarse or the fine permission is enough here; the foreground-location
        // permission below must also be granted, or the result is false.
        val hasLocationPermission = listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION).any { permission ->
            ContextCompat.checkSelfPermission(service, permission) == PackageManager.PERMISSION_GRANTED
        }
        if (!hasLocationPermission) return false

        return ContextCompat.checkSelfPermission(service,
                "android.permission.FOREGROUND_SERVICE_LOCATION") == PackageManager.PERMISSION_GRANTED
    }

    fun destroyNotification() {
        FirebaseCrashlytics.getInstance().log("Will call destroyNotification()")
        // REMOVE takes the notification down along with the foreground state, and stopSelf then
        // ends the service.
        ServiceCompat.stopForeground(service, Service.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
        wasInForeground = false
    }

    fun isInForeground(): Boolean = wasInForeground

    fun moveToForegroundIfNecessary() {
        val msg = "Will call moveToForegroundIfNecessary()   wasInForeground=$wasInForeground"
        FirebaseCrashlytics.getInstance().log(msg)

        // wasInForeground is just used to early-out this method if the service is already in the foreground.
        if (!wasInForeground) {
            val intent = Intent(service, service::class.java)
            // After startForegroundService the service must call startForeground promptly;
            // startForeground below does this right after calling this method.
            ContextCompat.startForegroundService(service, intent)
            wasInForeground = true
        }
    }

    fun logPermissionState() {
        val hasCoarseLocationPermission = ContextCompat.checkSelfPermission(service,
                ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasFineLocationPermission = ContextCompat.checkSelfPermission(service,
                ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        FirebaseCrashlytics.getInstance().setCustomKey("COARSE_LOCATION", hasCoarseLocationPermission)
        FirebaseCrashlytics.getInstance().setCustomKey("FINE_LOCATION", hasFineLocationPermission)
        // UPSIDE_DOWN_CAKE is API 34. On older versions the key is set to "NOOP", so it is present
        // in every report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val hasForegroundLocationPermission = ContextCompat.checkSelfPermission(service,
                    "android.permission.FOREGROUND_SERVICE_LOCATION") == PackageManager.PERMISSION_GRANTED
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", hasForegroundLocationPermission)
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", "NOOP")
        }
    }

    fun startForeground(state: PlaybackStateCompat, mediaItemInfo: MediaItemInfo) {
        val notification = notificationBuilder.getNotification(state, mediaItemInfo)
        moveToForegroundIfNecessary()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // With coarse and foreground-location permissions granted the type is LOCATION or
            // MEDIA_PLAYBACK; if foreground-location is missing, it is MEDIA_PLAYBACK alone.
            val serviceType = if (hasLocationPermission()) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            }
            // If the combined type throws, the call is retried with media playback only and the
            // permission state is recorded; the retry is not wrapped, so a second failure
            // propagates.
            runCatching {
                service.startForeground(NOTIFICATION_ID, notification, serviceType)
            }.onFailure {
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                logPermissionState()
            }
        } else {
            service.startForeground(NOTIFICATION_ID, notification)
        }

    }

    fun updateNotification(state: PlaybackStateCompat, mediaItemInfo: MediaItemInfo) {
        // Move our service out of foreground mode while keeping the notification, so the updated notification can be shown.
        ServiceCompat.stopForeground(service, Service.STOP_FOREGROUND_DETACH)
        // Clearing the flag makes the next startForeground call issue startForegroundService
        // again.
        wasInForeground = false

        // Build the updated notification, and display it.
        val notification = notificationBuilder.getNotification(state, mediaItemInfo)
        // Posting under the same ID updates the notification in place, even though the service is
        // no longer in the foreground.
        notificationBuilder.notificationManager.notify(NOTIFICATION_ID, notification)
    }

}
