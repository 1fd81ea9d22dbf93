package adviews

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * The view a list shows in an ad row: it lays out [layoutResource], the ad's layout, which stays a
 * placeholder while no native ad fills it.
 */
class LayoutPreference(context: Context) : FrameLayout(context) {

    var layoutResource: Int = 0

    private var destroyed = false

    /** True while the layout has not been laid out yet (and the view is not destroyed). */
    val isRefreshNeeded: Boolean
        get() = !destroyed && childCount == 0 && layoutResource != 0

    fun refresh() {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutResource, this, true)
    }

    fun destroy() {
        destroyed = true
        removeAllViews()
    }
}
