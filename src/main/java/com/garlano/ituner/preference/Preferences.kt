/*
 * Wraps the default shared preferences, with keys given as string resource ids that are resolved
 * through the stored application context. Any read or write before init throws, because the
 * lateinit context is still unset.
 */
package com.garlano.ituner.preference

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The app's settings in the default shared preferences, keyed by string resources. [init] is
 * called once with the application before any setting is read.
 */
object Preferences {

    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * A missing key or a stored null both give defaultValue.
     */
    @JvmStatic
    fun getStringSetting(key: Int, defaultValue: String): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(key), defaultValue) ?: defaultValue

    @JvmStatic
    fun setStringSetting(key: Int, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).apply()
    }
}
