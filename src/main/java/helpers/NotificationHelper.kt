/*
 * Typed get and put helpers over the default preferences; each one resolves its key from a string
 * resource before reading or writing.
 */
package helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Default-preference reads and writes keyed by string resource ids.
 */
object NotificationHelper {
    /**
     * Fetched on every call; nothing is cached here.
     */
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * keyRes must name a string resource or getString throws; the default applies only when the
     * key is absent.
     */
    fun getBoolean(context: Context, keyRes: Int, default: Boolean) =
        prefs(context).getBoolean(context.getString(keyRes), default)

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    fun putBoolean(context: Context, keyRes: Int, value: Boolean) =
        prefs(context).edit().putBoolean(context.getString(keyRes), value).apply()

    /**
     * Same as putBoolean.
     */
    fun setBoolean(context: Context, keyRes: Int, value: Boolean) = putBoolean(context, keyRes, value)

    fun getString(context: Context, keyRes: Int, default: String?): String? =
        prefs(context).getString(context.getString(keyRes), default)

    fun putString(context: Context, keyRes: Int, value: String) =
        prefs(context).edit().putString(context.getString(keyRes), value).apply()

    fun getInt(context: Context, keyRes: Int, default: Int) =
        prefs(context).getInt(context.getString(keyRes), default)

    fun putInt(context: Context, keyRes: Int, value: Int) =
        prefs(context).edit().putInt(context.getString(keyRes), value).apply()

    fun getLong(context: Context, keyRes: Int, default: Long) =
        prefs(context).getLong(context.getString(keyRes), default)

    fun putLong(context: Context, keyRes: Int, value: Long) =
        prefs(context).edit().putLong(context.getString(keyRes), value).apply()

    /**
     * Groups several writes into one editor and one apply, so they land together.
     */
    fun edit(context: Context, block: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs(context).edit()
        block(editor)
        editor.apply()
    }
}
