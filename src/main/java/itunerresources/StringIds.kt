/*
 * Resource ids of the app name and the default alarm title.
 */
package itunerresources

import com.tordato.countryradios.R

/**
 * Texts of the alarm screen.
 */
object StringIds {
    val APP_NAME = R.string.app_name
    val DEFAULT_TITLE = R.string.alarm_default_title
}
