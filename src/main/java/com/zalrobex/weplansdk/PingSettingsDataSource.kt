/*
 * update accepts any PingSettings, while get returns the store's own type T.
 */
package com.zalrobex.weplansdk

/** Keeps the ping settings: stores new ones and reads back the stored ones. */
interface PingSettingsDataSource<T : PingSettings> {
    fun update(pingSettings: PingSettings)
    fun get(): T
}
