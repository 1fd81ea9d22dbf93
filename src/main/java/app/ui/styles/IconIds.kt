package app.ui.styles

import com.tordato.countryradios.R

/**
 * Icon ids of the app's notifications.
 */
object IconIds {
    @JvmField val notificationIcon = R.drawable.ic_notification
}
