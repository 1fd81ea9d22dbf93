/*
 * Grid layout manager that opts into auto-measure, so its RecyclerView can size itself to its rows
 * under a wrap-content parent.
 */
package com.tordato.countryradios.base.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The vertical grid of the station lists; it measures to its content, so a list inside a
 * wrap-content parent takes the height of its rows.
 */
class WrapContentGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
