/*
 * Saves and deletes temporal ids, and reads either all of them or only those of one rlpId.
 */
package com.zalrobex.weplansdk

/** Stored temporal ids. */
interface TemporalIdDataSource {
    fun getAllByRlp(rlpId: String): List<TemporalIdInfo>
    fun getAll(): List<TemporalIdInfo>
    fun deleteData(elements: List<*>)
    fun save(temporalIdInfo: TemporalIdInfo)
}
