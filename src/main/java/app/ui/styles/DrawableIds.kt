package app.ui.styles

import com.tordato.countryradios.R

/**
 * Drawable resource ids used by the media notification.
 */
object DrawableIds {
    @JvmField
    val IC_NOTIFICATION_PLAY = R.drawable.ic_notification_play
    @JvmField
    val IC_NOTIFICATION_PAUSE = R.drawable.ic_notification_pause
    @JvmField
    val IC_NOTIFICATION_TV = R.drawable.ic_notification_tv
}
