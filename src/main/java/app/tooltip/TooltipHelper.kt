/*
 * Builds tooltips anchored to a view and sends taps on that anchor back to a caller's callback.
 * Both public show methods pass a context and a lifecycle owner to buildAndShowTip, which sets up
 * an l_2 builder, attaches any tap handling and then passes the anchor view to D0. A tap reaches
 * the callback in two ways: through p0, and through a touch handler that checks each raw touch
 * against the anchor's visible bounds. hasPreference looks up a name in the object returned by
 * s_2.a, passing 1 as the second argument.
 */
package app.tooltip

import Wa.c_2
import Wa.l_2
import Wa.m_2
import Wa.p_2
import Wa.s_2
import analytics2.Analytics
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import navigation.TooltipAlignment

object TooltipHelper {

    private fun createDetector(context: Context, target: View, onTap: (View) -> Unit): GestureDetector {
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            // The callback gets the anchor view that was captured when the detector was made, not
            // the view that received the touch.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onTap(target)
                return true
            }
        })
        return gestureDetector
    }

    /**
     * The lambda given to z0 returns true only for touches that fall inside the anchor's visible
     * rectangle, and only those touches reach the gesture detector.
     */
    private fun attachTouchHandler(tooltip: l_2, target: View, onTap: (View) -> Unit) {
        val context = target.context!!
        val gestureDetector = createDetector(context, target, onTap)
        // One Rect is reused for every event and refilled on each touch, so an anchor that scrolls
        // or moves is still hit-tested correctly.
        val hitTestRect = Rect()
        tooltip.z0 { _, event ->
            target.getGlobalVisibleRect(hitTestRect)
            // The float raw coordinates are cut to Int. For example, with the anchor visible at
            // (100,200)-(300,260), a touch at (150.7,230.2) becomes (150,230) and counts as a hit,
            // while a touch at (150,300) misses.
            if (hitTestRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                gestureDetector.onTouchEvent(event)
                true
            } else {
                false
            }
        }
    }

    /**
     * Check whether the tooltip stored under the given preference name may still be shown.
     */
    fun hasPreference(context: Context, preferenceName: String): Boolean {
        val applicationContext = context.applicationContext
        val preferenceStore = s_2.a(applicationContext)
        return preferenceStore.g(preferenceName, 1)
    }

    /**
     * Show a tooltip anchored to the given view from a fragment.
     */
    fun showTipFromFragment(fragment: Fragment, message: String, arrowResId: Int, anchorView: View, preferenceName: String, onTap: ((View) -> Unit)?) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        val context = fragment.requireContext()
        buildAndShowTip(context, fragment, message, arrowResId, anchorView, preferenceName, onAnchorClick = onTap)
    }

    /**
     * Show a tooltip anchored to the given view from an activity.
     */
    fun showTipFromActivity(activity: androidx.appcompat.app.AppCompatActivity, message: String, arrowResId: Int, anchorView: View, preferenceName: String, onTap: ((View) -> Unit)?) {
        buildAndShowTip(activity, activity, message, arrowResId, anchorView, preferenceName, onAnchorClick = onTap)
    }

    /**
     * Both public callers leave dismissOnTapOutside set to true, and their preferenceName argument
     * arrives here as subtitle.
     */
    private fun buildAndShowTip(context: Context, lifecycleOwner: LifecycleOwner, message: String, arrowResId: Int, anchorView: View, subtitle: String, dismissOnTapOutside: Boolean = true, onAnchorClick: ((View) -> Unit)? = null) {
        val builder = l_2.a_2(context)
        builder.i1(lifecycleOwner)
        builder.w1(Int.MIN_VALUE)
        builder.c1(Int.MIN_VALUE)
        builder.n1(10)
        builder.u1(message)
        builder.v1(TooltipAlignment.START)
        builder.V0(TooltipAlignment.CENTER)
        builder.d1(arrowResId)
        builder.f1(35)
        builder.U0(c_2.ALIGN_ANCHOR)
        builder.X0(p_2.SHAKE)
        builder.h1(true)
        builder.j1(TooltipAlignment.END)
        builder.m1(bb.c_2(12f, 12f))
        builder.l1(TooltipAlignment.TOP)
        builder.k1(3f)
        // s1 and t1 are skipped when subtitle is empty or contains only whitespace.
        if (!subtitle.isBlank()) {
            builder.s1(subtitle)
            builder.t1(1)
        }
        builder.Z0(false)
        builder.a1(false)
        builder.Y0(false)
        val tooltip = builder.a()
        if (dismissOnTapOutside) {
            tooltip.v0 { tooltip.G() }
        }
        // With a callback, a tap can arrive through p0 or through the anchor touch handler. Each
        // path runs the callback first and then calls G on the tooltip.
        if (onAnchorClick != null) {
            tooltip.p0 {
                onAnchorClick(it)
                tooltip.G()
            }
            attachTouchHandler(tooltip, anchorView) {
                onAnchorClick(it)
                tooltip.G()
            }
        }
        tooltip.D0(m_2.BOTTOM, anchorView)
        Analytics.detachView(tooltip.R())
        val contentView = tooltip.Y().contentView
        if (contentView != null) {
            Analytics.detachView(contentView)
        }
    }
}
