/*
 * Generic over the stored row type RAW, so every KPI store exposes the same read-newest, read-span
 * and delete calls.
 */
package com.zalrobex.weplansdk

/** Stored KPI rows read for syncing: the newest, those in a time span, and deleting the sent ones. */
interface SyncableDataRepository<RAW> {
    fun getLast(): RAW?
    fun getData(from: Long, to: Long, limit: Long): List<RAW>
    fun deleteData(data: List<RAW>): Int
}
