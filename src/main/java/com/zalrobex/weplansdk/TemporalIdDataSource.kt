package com.zalrobex.weplansdk

/** Stored temporal ids. */
interface TemporalIdDataSource {
    fun getAllByRlp(rlpId: String): List<UuidFactory>
    fun getAll(): List<UuidFactory>
    fun deleteData(elements: List<*>)
    fun save(temporalIdInfo: UuidFactory)
}
