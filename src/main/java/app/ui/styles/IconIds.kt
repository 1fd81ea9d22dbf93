package app.ui.styles

import com.tordato.countryradios.R

/**
 * Icon resource ids of the media notification.
 */
object IconIds {
    @JvmField
    val IC_TV = R.drawable.ic_notification_tv
}
