/*
 * Keeps the SDK configuration as an SdkConfigEntity row. save converts a SdkConfig through create
 * and stores it with createOrUpdate, and get returns the first row, or null when the table is
 * empty or the query fails.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity
import com.zalrobex.weplansdk.SdkConfig
import com.zalrobex.weplansdk.SdkConfigRepository

class SqlSdkConfigDataSource(context: Context) :
    SdkDataOrmLiteBasicDataSource<SdkConfigEntity>(context, SdkConfigEntity::class.java),
    SdkConfigRepository<SdkConfigEntity> {

    override fun save(config: SdkConfig) {
        create(config).apply {
            saveRaw(this)
        }
    }

    override fun get(): SdkConfigEntity? {
        return getFirst()
    }

    override fun create(config: SdkConfig): SdkConfigEntity {
        return SdkConfigEntity().invoke(config)
    }
}
