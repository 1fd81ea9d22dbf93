/*
 * Both entry points share one recursive search; the Activity one starts at the window's decor
 * view, and a null activity, window or non-group decor gives null.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Finds the first view, depth first, whose class name is one of the given names. */
object ViewFinder {

    @JvmStatic
    fun findView(activity: Activity?, classNames: Array<String>): View? =
        findView(activity?.window?.decorView as? ViewGroup, classNames)

    @JvmStatic
    fun findView(root: ViewGroup?, classNames: Array<String>): View? {
        // The root itself is never tested, only its descendants. A child is tested before its own
        // children, so a matching container wins over a matching view inside it.
        if (root == null) return null
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child.javaClass.name in classNames) return child
            if (child is ViewGroup) findView(child, classNames)?.let { return it }
        }
        return null
    }
}
