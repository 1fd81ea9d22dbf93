/*
 * Stores key/value preferences as SdkPreferenceEntity rows, keeping every value as a string and
 * parsing it back on read. Each read and write does its database work through doAsync and blocks
 * the caller on a CountDownLatch for at most 3 seconds. A write first reads the row for the key or
 * gets a new one, updates its value, then saves it with createOrUpdate.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkPreferences
import java.sql.SQLException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SqlPreferenceDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<SdkPreferenceEntity>(context, SdkPreferenceEntity::class.java), SdkPreferences {

    private fun create(key: String): SdkPreferenceEntity {
        return SdkPreferenceEntity().invoke(key)
    }

    private fun saveEntity(entity: SdkPreferenceEntity) {
        val latch = CountDownLatch(1)
        doAsync {
            saveRaw(entity)
            latch.countDown()
        }
        // The await result is ignored, so after 3 seconds this returns whether or not the save has
        // finished.
        latch.await(3L, TimeUnit.SECONDS)
    }
    
    private fun <TYPE: Any> savePreference(key: String, value: TYPE) {
        get(key).apply {
            update(value.toString())
        }.also {
            saveEntity(it)
        }
    }

    private fun get(key: String): SdkPreferenceEntity {
        // Query runs on a background thread; waits at most 3 seconds for it
        val latch = CountDownLatch(1)
        var preference: SdkPreferenceEntity? = null
        doAsync {
            try {
                // A key with no stored row gives a fresh entity for that key, not null.
                preference = dao.queryBuilder()
                    .where()
                    .eq("key", key)
                    .queryForFirst() ?: create(key)
            } catch (e: SQLException) {
                Logger.error(e, "Error getting Preference $key")
            }
            latch.countDown()

        }
        latch.await(3L, TimeUnit.SECONDS)

        // If the query failed or the wait timed out, preference is still null and a new entity for
        // the key is returned.
        return preference ?: create(key)
    }

    override fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        // toBoolean gives true only for the text "true" in any letter case, so any other stored
        // text reads as false.
        return get(key).value?.toBoolean() ?: defaultValue
    }

    override fun getLongPreference(key: String, defaultValue: Long): Long {
        // A stored value that is not a valid long makes toLong throw NumberFormatException.
        return get(key).value?.toLong() ?: defaultValue
    }

    override fun getStringPreference(key: String, default: String): String {
        return get(key).value ?: default
    }

    override fun saveBooleanPreference(key: String, value: Boolean) = savePreference(key, value)

    override fun saveLongPreference(key: String, value: Long) = savePreference(key, value)

    override fun saveStringPreference(key: String, value: String) = savePreference(key, value)
}
