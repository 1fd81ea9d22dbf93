/*
 * Wraps the settings DAO. getString loads a row by key, getLong and getLongSetting parse its
 * value, and setString writes a row, replacing any row with the same key.
 */
package app.events

import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.KeyValue

/**
 * Reads and writes rows of the settings table (one text value per key). A missing or unparsable
 * value gives the default.
 */
object SettingsExtensions {

    fun getString(session: DaoSession, key: String, default: String?): String? =
        session.settingsDao.load(key)?.value ?: default

    /**
     * Declared as Long? but never returns null: for a stored "abc", toLongOrNull gives null and
     * default is returned.
     */
    fun getLong(session: DaoSession, key: String, default: Long): Long? =
        getString(session, key, null)?.toLongOrNull() ?: default

    fun getLongSetting(session: DaoSession, key: String, default: Long): Long =
        getLong(session, key, default) ?: default

    fun setString(session: DaoSession, key: String, value: String?) {
        session.settingsDao.insertOrReplace(KeyValue(key, value))
    }
}
