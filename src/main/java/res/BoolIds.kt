/*
 * Exposes the isRtl resource id as a Java static field through @JvmField.
 */
package res

import com.tordato.countryradios.R

/**
 * Boolean resource ids, read from R.
 */
object BoolIds {
    @JvmField val isRtl = R.bool.isRtl
}
