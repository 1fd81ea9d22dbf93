/*
 * Exposes the isTablet bool resource id; its value is read through Resources.getBoolean.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Boolean resource ids, from R.
 */
object BoolRes {
    @JvmField val isTablet = R.bool.isTablet
}
