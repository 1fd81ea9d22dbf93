/*
 * Each getter takes the default to return when the key holds nothing, and each setter writes one
 * key. SdkAccessor backs this with SharedPreferencesManager, and PermissionRepository stores
 * consent through it under one string key.
 */
package com.zalrobex.weplansdk

/** Typed key/value preferences the SDK keeps its settings in. */
interface PreferencesManager {
    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean
    fun getIntPreference(key: String, defaultValue: Int): Int
    fun getLongPreference(key: String, defaultValue: Long): Long
    fun getStringPreference(key: String, defaultValue: String): String
    fun saveBooleanPreference(key: String, value: Boolean)
    fun saveIntPreference(key: String, value: Int)
    fun saveLongPreference(key: String, value: Long)
    fun saveStringPreference(key: String, value: String)
}
