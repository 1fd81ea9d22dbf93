/*
 * Stores a temporal id row in the temporal_id table and exposes it as TemporalIdInfo. Its mutable
 * columns (ulid, rlp id, creation timestamp) back the interface getters id, rlpId and
 * creationDate, while dbId holds the generated row key.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.TemporalIdInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "temporal_id")
class TemporalIdEntity : TemporalIdInfo {

    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var dbId: Int = 0

    @DatabaseField(columnName = Field.ULID)
    var ulid: String = ""

    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    var creationTimestamp: Long = 0

    @DatabaseField(columnName = Field.RLP_ID)
    var idRlp: String = ""

    override val id: String
        get() = ulid

    /**
     * The WeplanDate is built once, on the first read of creationDate. A creationTimestamp
     * assigned after that read is not reflected.
     */
    private val creationDateLazy = lazy { WeplanDate(creationTimestamp) }
    override val creationDate: WeplanDate get() = creationDateLazy.value

    override val rlpId: String get() = idRlp

    object Field {
        const val ID = "_id"
        const val ULID = "ulid"
        const val CREATION_TIMESTAMP = "creation_timestamp"
        const val RLP_ID = "rlp_id"
    }


}
