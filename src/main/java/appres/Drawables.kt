package appres

import com.tordato.countryradios.R

/**
 * Drawable ids, from R.
 */
object Drawables {
    @JvmField val radioPlaceholder = R.drawable.placeholder
}
