/*
 * Exposes the notification image radius dimension id as a static Java field.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Dimension resource ids, from R.
 */
object DimenIds {
    @JvmField val notificationImageRadius = R.dimen.notification_image_radius
}
