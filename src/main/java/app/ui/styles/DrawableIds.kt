package app.ui.styles

import com.tordato.countryradios.R

/**
 * Drawable ids of the alarm's notifications and screen.
 */
object DrawableIds {
    @JvmField val alarmIcon = R.drawable.ic_alarm
    @JvmField val notificationIcon = R.drawable.ic_notification
    @JvmField val PLACEHOLDER = R.drawable.placeholder
    @JvmField val placeholder = R.drawable.placeholder
}
