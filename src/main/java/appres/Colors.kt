package appres

import com.tordato.countryradios.R

/**
 * Color ids, from R.
 */
object Colors {
    @JvmField val preferencesBackground = R.color.preferences_background
}
