/*
 * Installs or removes a listener that pads a view by the system bar insets.
 */
package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Edge-to-edge insets: an attached view pads itself by the system bars, a detached one ignores
 * them.
 */
object WindowInsetsHelper {

    fun attachView(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only top and bottom padding change; the insets are returned unconsumed, so children
            // still receive them.
            v.updatePadding(top = bars.top, bottom = bars.bottom)
            insets
        }
    }

    fun detachView(view: View) {
        // Padding already applied stays in place.
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
    }
}
