package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.weplansdk.AccountInfo
import com.zalrobex.weplansdk.Repository

/**
 * Account info store backed by one table; get returns the first row, or null when the table is
 * empty.
 */
internal class SqlSdkAccountDataSource(context: Context):
    UserOrmLiteBasicDataSource<AccountInfoEntity>(context, AccountInfoEntity::class.java),
    Repository<AccountInfo> {

    override fun get(): AccountInfo? {
        return getFirst()
    }

    /**
     * The first stored entity is reused on save when present, so its row is updated; a new entity
     * is built only when the table is empty.
     */
    override fun save(data: AccountInfo) {
        (getFirst() ?: AccountInfoEntity()).also {
            it.update(data)
            dao.createOrUpdate(it)
        }
    }

}
