/*
 * Key-value contract with one getter and one setter for each value type, so a value is read back
 * with the type it was saved as; each getter takes the value to fall back to.
 */
package com.zalrobex.weplansdk

/** Typed preferences kept in the SDK's database. */
interface SdkPreferences {
    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean
    fun getLongPreference(key: String, defaultValue: Long): Long
    fun getStringPreference(key: String, default: String): String
    fun saveBooleanPreference(key: String, value: Boolean)
    fun saveLongPreference(key: String, value: Long)
    fun saveStringPreference(key: String, value: String)
}
