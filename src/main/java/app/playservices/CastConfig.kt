/*
 * RECEIVER_APP_ID holds a string resource id, not the cast id itself.
 */
package app.playservices

import com.tordato.countryradios.R

/**
 * Cast settings read from resources.
 */
object CastConfig {
    @JvmField
    val RECEIVER_APP_ID: Int = R.string.cast_receiver_app_id
}
