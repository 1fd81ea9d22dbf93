/*
 * Maps the cell_identity table to an ORMLite entity whose only stored column is the generated
 * integer row id _id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The cell identity table the SDK database creates at version 7. */
@DatabaseTable(tableName = "cell_identity")
class CellIdentityEntity {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0
}
