/*
 * Repeats two notification drawables also found in DrawableIds, as static fields for Java.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * Icon resource ids of the app's notifications.
 */
object IconIds {
    @JvmField
    val IC_TV = R.drawable.ic_notification_tv

    @JvmField val notificationIcon = R.drawable.ic_notification
}
