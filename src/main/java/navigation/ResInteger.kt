package navigation

import com.tordato.countryradios.R

/**
 * Integer resource ids, from R.
 */
object ResInteger {
    @JvmField val grid_span = R.integer.grid_span
}
