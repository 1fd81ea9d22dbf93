/*
 * Holds the drawable id of the notification large icon.
 */
package styles

import com.tordato.countryradios.R

/**
 * Bitmap ids decoded for notifications.
 */
object ImageIds {
    val largeIcon = R.drawable.large_icon
}
