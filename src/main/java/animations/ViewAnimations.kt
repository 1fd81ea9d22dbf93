/*
 * Visibility changes at once, and only the follow-up is posted. That follow-up runs later on the
 * looper of root, never inside the current call.
 */
package animations

import android.view.View

/** Shows the view, then hides it again after [endDelay] ms (posted on [root]). */
fun View.hideAfter(root: View, endDelay: Long = 0L) {
    visibility = View.VISIBLE
    root.postDelayed({ visibility = View.GONE }, endDelay)
}

/** Hides the view, then runs [afterHide] once the hide step is done (posted on [root]). */
fun View.hideThen(root: View, afterHide: () -> Unit) {
    visibility = View.GONE
    root.post { afterHide() }
}
