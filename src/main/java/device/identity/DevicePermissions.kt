/*
 * Checks at call time that READ_PHONE_STATE is granted to the application; the result can change
 * later, because the user can revoke the permission.
 */
package device.identity

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app holds the phone-state permission that device ids are read under.
 */
object DevicePermissions {
    fun isGranted(application: Application): Boolean =
        ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
}
