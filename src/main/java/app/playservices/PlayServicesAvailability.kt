package app.playservices

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Returns the raw Google Play Services availability result code.
 */
internal object PlayServicesAvailability {

    /**
     * Exposed as a static method so Java callers can invoke it without going through the object
     * instance.
     */
    @JvmStatic
    fun playServicesStatus(context: Context): Int =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
}
