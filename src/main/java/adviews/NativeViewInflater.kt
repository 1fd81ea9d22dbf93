/*
 * A single-method interface, so a lambda can inflate a layout and return its NativeViewHolder.
 */
package adviews

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Lays out the views of one native ad inside the ad's root view.
 */
fun interface NativeViewInflater {
    fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): NativeViewHolder
}
