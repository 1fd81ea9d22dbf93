/*
 * Generic holder contract that reads the current settings of type T and replaces them.
 */
package com.zalrobex.weplansdk

/** Holds one kind of settings: the current ones and their replacement. */
interface SettingsRepository<T> {
    val settings: T
    fun updateSettings(settings: T)
}
