package app.ui.styles

import com.tordato.countryradios.R

/**
 * Drawable ids of the alarm's notifications and screen.
 */
object DrawableIds {
    val alarmIcon = R.drawable.ic_alarm
    val notificationIcon = R.drawable.ic_notification
    val PLACEHOLDER = R.drawable.placeholder
}
