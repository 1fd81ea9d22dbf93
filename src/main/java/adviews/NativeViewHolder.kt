package adviews

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * The asset views of one laid-out native ad; a layout without one of them leaves it null.
 */
class NativeViewHolder(
    val iconContainer: View?,
    val iconView: ImageView?,
    val mediaContainer: ViewGroup?,
    val headlineView: TextView?,
    val callToActionView: View?,
    val priceView: TextView?,
)
