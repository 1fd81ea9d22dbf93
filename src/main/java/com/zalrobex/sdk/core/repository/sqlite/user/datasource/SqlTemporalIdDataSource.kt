/*
 * Stores temporal ids as TemporalIdEntity rows tagged with the rlp id they belong to, with lookup
 * by rlp id, a full read, saving and batch deletion.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.weplansdk.TemporalIdDataSource
import com.zalrobex.weplansdk.TemporalIdInfo

internal class SqlTemporalIdDataSource(context: Context) :
    UserOrmLiteBasicDataSource<TemporalIdEntity>(
        context, TemporalIdEntity::class.java
    ),
    TemporalIdDataSource {

    @Synchronized
    override fun getAllByRlp(rlpId: String): List<TemporalIdEntity> {
        return try {
            // Query errors yield an empty list, the same as when no row has this rlp_id.
            dao.queryBuilder().where().eq("rlp_id", rlpId).query()
        } catch (e: Exception) {
            listOf()
        }
    }

    override fun getAll(): List<TemporalIdEntity> {
        return try {
            dao.queryForAll()
        } catch (e: Exception) {
            listOf()
        }
    }

    override fun deleteData(elements: List<*>) {
        // Every element must be a TemporalIdEntity; any other element makes the cast throw before
        // deleteBatch is called, so nothing is deleted.
        deleteBatch(elements.map { (it as TemporalIdEntity).dbId })
    }

    override fun save(temporalIdInfo: TemporalIdInfo) {
        val temporalIdSaved = TemporalIdEntity()
        temporalIdSaved.idRlp = temporalIdInfo.rlpId
        temporalIdSaved.ulid = temporalIdInfo.id
        temporalIdSaved.creationTimestamp = temporalIdInfo.creationDate.millis
        saveRaw(temporalIdSaved)
    }
}
