// Stand-in for the obfuscated tooltip ("balloon") library that TooltipHelper uses (not served
// here): Wa.l_2 is the tooltip, l_2.a_2 its builder. It shows the text in a plain popup window
// below the anchor, once per preference name up to the given count.
package Wa

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import bb.c_2 as Margins
import navigation.TooltipAlignment

class l_2 private constructor(private val builder: a_2) {

    private val body = TextView(builder.context).apply { text = builder.text }
    private val popup = PopupWindow(body, builder.width, builder.height)
    private var onClick: ((View) -> Unit)? = null

    init {
        body.setOnClickListener { v -> onClick?.invoke(v) }
    }

    /** The tooltip's body view. */
    fun R(): View = body

    /** The popup window that holds the body. */
    fun Y(): PopupWindow = popup

    /** Touches on the popup's touch layer. */
    fun z0(listener: (View, MotionEvent) -> Boolean) {
        popup.setTouchInterceptor { v, event -> listener(v, event) }
    }

    /** Touches outside the tooltip. */
    fun v0(listener: () -> Unit) {
        popup.isOutsideTouchable = true
        popup.setOnDismissListener { listener() }
    }

    /** Taps on the tooltip. */
    fun p0(listener: (View) -> Unit) {
        onClick = listener
    }

    /** Dismisses the tooltip. */
    fun G() {
        if (popup.isShowing) popup.dismiss()
    }

    /** Shows it below [anchor], unless its preference name was already shown often enough. */
    fun D0(align: m_2, anchor: View) {
        val name = builder.preferenceName
        if (name != null) {
            val persistence = s_2.a(builder.context)
            if (!persistence.g(name, builder.showTimes)) return
            persistence.increment(name)
        }
        if (anchor.windowToken != null) popup.showAsDropDown(anchor)
    }

    class a_2(val context: Context) {
        internal var text: CharSequence = ""
        internal var width: Int = Int.MIN_VALUE
        internal var height: Int = Int.MIN_VALUE
        internal var preferenceName: String? = null
        internal var showTimes: Int = 1

        fun i1(owner: LifecycleOwner) = this
        fun w1(width: Int) = apply { this.width = if (width == Int.MIN_VALUE) -2 else width }
        fun c1(height: Int) = apply { this.height = if (height == Int.MIN_VALUE) -2 else height }
        fun n1(padding: Int) = this
        fun u1(text: CharSequence) = apply { this.text = text }
        fun v1(alignment: TooltipAlignment) = this
        fun V0(alignment: TooltipAlignment) = this
        fun d1(iconRes: Int) = this
        fun f1(alpha: Int) = this
        fun U0(rules: c_2) = this
        fun X0(animation: p_2) = this
        fun h1(enabled: Boolean) = this
        fun j1(alignment: TooltipAlignment) = this
        fun m1(margins: Margins) = this
        fun l1(alignment: TooltipAlignment) = this
        fun k1(elevation: Float) = this
        fun s1(name: String) = apply { preferenceName = name }
        fun t1(times: Int) = apply { showTimes = times }
        fun Z0(enabled: Boolean) = this
        fun a1(enabled: Boolean) = this
        fun Y0(enabled: Boolean) = this
        fun a(): l_2 = l_2(this)
    }
}
