// Stand-in for the tooltip library's show-count store (see Wa.l_2): how often each named
// tooltip was shown, in its own preferences file.
package Wa

import android.content.Context

class s_2 private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("tooltips", Context.MODE_PRIVATE)

    /** Whether the tooltip [name] was shown fewer than [times] times. */
    fun g(name: String, times: Int): Boolean = preferences.getInt(name, 0) < times

    internal fun increment(name: String) {
        preferences.edit().putInt(name, preferences.getInt(name, 0) + 1).apply()
    }

    companion object {
        fun a(context: Context): s_2 = s_2(context.applicationContext)
    }
}
