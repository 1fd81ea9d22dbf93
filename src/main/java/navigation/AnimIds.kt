/*
 * Exposes the rater_enter and rater_exit animation ids as static Java fields.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Animation resource ids, from R.
 */
object AnimIds {
    @JvmField val enter = R.anim.rater_enter
    @JvmField val exit = R.anim.rater_exit
}
