/*
 * Supplies a grid column count from resources; as a fun interface a lambda can implement it, and
 * the default reads grid_column_count.
 */
package ui.grid

import common.R
import android.content.res.Resources

fun interface ColumnCountProvider {

    fun getColumnCount(resources: Resources): Int

    object DefaultColumnCountProvider : ColumnCountProvider {

        override fun getColumnCount(resources: Resources): Int {
            return resources.getInteger(R.integer.grid_column_count)
        }
    }
}
