/*
 * Maps the sdk_config table to a generated row id and a validated flag.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The SDK's stored remote configuration row, and whether it was validated. */
@DatabaseTable(tableName = "sdk_config")
class SdkConfigEntity {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0

    /**
     * Starts false; readColumns turns a stored 0 into false and any other integer into true.
     */
    @DatabaseField(columnName = "validated")
    private var validated: Boolean = false
}
