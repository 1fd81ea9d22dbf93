/*
 * Maps each PreferencesManager call onto one private shared preferences file. The getters return
 * the stored value or the given default. Each save opens its own editor and applies it, so the
 * value can be read at once while the disk write happens asynchronously.
 */
package com.zalrobex.sdk.core.repository.kpi.ping.datasource

import android.content.Context
import com.zalrobex.weplansdk.PreferencesManager

/** The SDK's preferences, kept in the app's shared preferences file "weplan_sdk_preferences". */
class SharedPreferencesManager(context: Context) : PreferencesManager {

    private val preferences = context.getSharedPreferences("weplan_sdk_preferences", Context.MODE_PRIVATE)

    /**
     * Reading a key that holds a different type throws ClassCastException instead of returning the
     * default.
     */
    override fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun getIntPreference(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun getLongPreference(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    /**
     * getString's result is nullable in Kotlin, so the default also covers a null return.
     */
    override fun getStringPreference(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue

    override fun saveBooleanPreference(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun saveIntPreference(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun saveLongPreference(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun saveStringPreference(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
