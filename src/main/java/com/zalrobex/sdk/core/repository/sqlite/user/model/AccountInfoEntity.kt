/*
 * Maps one row of the account_info table, through ORMLite annotations, to a WeplanAccount that
 * holds the account id and the creation time as epoch milliseconds. Invoking the entity with a
 * date stamps only the creation time. update copies both values from another account, and
 * updateExtra replaces only the account id.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountExtra
import com.zalrobex.weplansdk.WeplanAccount
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "account_info")
class AccountInfoEntity: WeplanAccount, (WeplanDate) -> AccountInfoEntity {

    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = Field.USER_ACCOUNT)
    private var userAccount: String = ""

    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    private var creationTimestamp: Long = 0

    /**
     * Mutates this instance and returns it, so the date stamp can be chained with other calls.
     */
    override fun invoke(date: WeplanDate): AccountInfoEntity {
        this.creationTimestamp = date.millis
        return this
    }

    /**
     * A new WeplanDate is built from the stored millis on each read; before any write this is 0.
     */
    override val creationDate: WeplanDate get() = WeplanDate(creationTimestamp)

    override val weplanAccountId: String get() = userAccount

    fun update(account: WeplanAccount): AccountInfoEntity {
        userAccount = account.weplanAccountId
        creationTimestamp = account.creationDate.millis
        return this
    }

    /**
     * The creation timestamp is left as it was.
     */
    fun updateExtra(accountExtra: AccountExtra) {
        userAccount = accountExtra.weplanAccountId
    }

    object Field {
        const val ID = "_id"
        const val USER_ACCOUNT = "user_account"
        const val CREATION_TIMESTAMP = "creation_timestamp"
    }
}
