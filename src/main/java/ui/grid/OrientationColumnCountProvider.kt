/*
 * Picks a grid column count from orientation-specific integer resources, with isWide choosing
 * between a normal and a wide value. For example, the landscape provider with isWide true reads
 * grid_column_count_landscape_wide.
 */
package ui.grid

import common.R
import android.content.res.Resources

fun interface OrientationColumnCountProvider {

    fun getColumnCount(resources: Resources, isWide: Boolean): Int

    /**
     * Portrait counts; which of the two values is used depends only on isWide.
     */
    object PortraitColumnCountProvider : OrientationColumnCountProvider {

        override fun getColumnCount(resources: Resources, isWide: Boolean): Int {
            return if (isWide) {
                resources.getInteger(R.integer.grid_column_count_portrait_wide)
            } else {
                resources.getInteger(R.integer.grid_column_count_portrait)
            }
        }
    }

    object LandscapeColumnCountProvider : OrientationColumnCountProvider {

        override fun getColumnCount(resources: Resources, isWide: Boolean): Int {
            return if (isWide) {
                resources.getInteger(R.integer.grid_column_count_landscape_wide)
            } else {
                resources.getInteger(R.integer.grid_column_count_landscape)
            }
        }
    }
}
