package app.util

import android.content.Context
import androidx.preference.PreferenceManager

/** Reads a string setting, keyed by a string resource, from the default shared preferences. */
fun getStringSetting(context: Context, key: Int, defaultValue: String): String =
    PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(key), defaultValue) ?: defaultValue
