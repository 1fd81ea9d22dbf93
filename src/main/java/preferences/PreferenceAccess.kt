/*
 * Both functions resolve the resource id to its key string on every call. Reads give defaultValue
 * when nothing is stored, and writes go through apply, so they reach disk in the background.
 */
package preferences

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * String settings in the default shared preferences, keyed by a string resource.
 */
fun Context.readPreference(key: Int, defaultValue: String?): String? =
    PreferenceManager.getDefaultSharedPreferences(this).getString(getString(key), defaultValue)

fun Context.writePreference(key: Int, value: String) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(key), value).apply()
}
