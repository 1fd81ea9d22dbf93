/*
 * Maps one preference row, a text value kept under a key, with a generated row id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** One SDK preference: a text value under a key. */
@DatabaseTable(tableName = "preference")
class SdkPreferenceEntity {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0

    @DatabaseField(columnName = "key")
    private var key: String = ""

    /**
     * Outside code can read the value but changes it only through update; a row read with NULL
     * here keeps null.
     */
    @DatabaseField(columnName = "value")
    var value: String? = null
        private set

    /** Sets the key this preference is stored under. */
    operator fun invoke(key: String): SdkPreferenceEntity = apply { this.key = key }

    fun update(value: String) {
        this.value = value
    }
}
