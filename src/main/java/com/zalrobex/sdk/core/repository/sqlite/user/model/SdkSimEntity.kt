/*
 * Persists a SIM snapshot in the sdk_sim table and exposes it again as SimInfo. Invoking the
 * entity with another SimInfo copies all the mapped values at once, while the update methods
 * change the carrier name, the coverage codes or the subscription id one at a time. Coverage
 * levels are stored as integer codes and turned back into CoverageLevel on each read. The account
 * and sub ids are kept under private column fields and exposed through the overriding getters.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.SimInfo
import com.zalrobex.weplansdk.SubscriptionCoverage
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "sdk_sim")
class SdkSimEntity : SimInfo, (SimInfo) -> SdkSimEntity {

    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = Field.MCC)
    override var mcc: Int = 0
        private set

    @DatabaseField(columnName = Field.MNC)
    override var mnc: Int = 0
        private set

    @DatabaseField(columnName = Field.USER_ACCOUNT)
    private var userId: String = ""

    @DatabaseField(columnName = Field.SUB_ID)
    private var subId: String = ""

    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    private var creationTimestamp: Long = 0

    /**
     * Stays -1 until invoke or updateSubscriptionId writes a value.
     */
    @DatabaseField(columnName = Field.SUBSCRIPTION_ID)
    override var subscriptionId: Int = -1
        private set

    @DatabaseField(columnName = Field.COUNTRY_ISO)
    override var countryIso: String = ""
        private set

    @DatabaseField(columnName = Field.CARRIER_NAME)
    override var carrierName: String = ""
        private set

    @DatabaseField(columnName = Field.DISPLAY_NAME)
    override var displayName: String = ""
        private set

    /**
     * Starts as the unknown coverage code until invoke or updateSubscriptionCoverageInfo stores a
     * real one.
     */
    @DatabaseField(columnName = Field.NETWORK_COVERAGE)
    private var networkCoverageCode: Int = CoverageLevel.COVERAGE_UNKNOWN.value()

    @DatabaseField(columnName = Field.CELL_COVERAGE)
    private var cellCoverageCode: Int = CoverageLevel.COVERAGE_UNKNOWN.value()

    /**
     * Overwrites every mapped column except the generated id and returns this same instance. Being
     * infix, it can be written as entity invoke sim.
     */
    override infix fun invoke(sim: SimInfo): SdkSimEntity {
        userId = sim.weplanAccountId
        subId = sim.relationLinePlanId
        creationTimestamp = sim.creationDate.millis
        subscriptionId = sim.subscriptionId
        countryIso = sim.countryIso
        mcc = sim.mcc
        mnc = sim.mnc
        carrierName = sim.carrierName
        displayName = sim.displayName
        // Only the integer code is stored; the getters below rebuild the level with
        // CoverageLevel.from.
        networkCoverageCode = sim.networkCoverage.value()
        cellCoverageCode = sim.cellCoverage.value()
        return this
    }

    override val creationDate: WeplanDate get() {
        return WeplanDate(creationTimestamp)
    }

    fun updateCarrierName(carrierName: String) {
        this.carrierName = carrierName
    }

    /**
     * Only the two coverage codes change; the SIM identity and the timestamps stay as they are.
     */
    fun updateSubscriptionCoverageInfo(subscriptionCoverageInfo: SubscriptionCoverage) {
        networkCoverageCode = subscriptionCoverageInfo.networkCoverage.value()
        cellCoverageCode = subscriptionCoverageInfo.cellCoverage.value()
    }

    fun updateSubscriptionId(subscriptionId: Int) {
        this.subscriptionId = subscriptionId
    }

    /**
     * Decoded from the stored code on every access, so any later coverage update is seen at once.
     */
    override val cellCoverage: CoverageLevel get() = CoverageLevel.from(cellCoverageCode)

    override val networkCoverage: CoverageLevel get() = CoverageLevel.from(networkCoverageCode)

    /**
     * Backed by the sub_id column, which invoke fills from the source's relationLinePlanId.
     */
    override val relationLinePlanId: String get() = subId

    override val weplanAccountId: String get() = userId

    object Field {
        const val ID = "_id"
        const val MCC = "mcc"
        const val MNC = "mnc"
        const val USER_ACCOUNT = "user_account"
        const val SUB_ID = "sub_id"
        const val CREATION_TIMESTAMP = "creation_timestamp"
        const val SUBSCRIPTION_ID = "subscription_id"
        const val COUNTRY_ISO = "country_iso"
        const val CARRIER_NAME = "carrier_name"
        const val DISPLAY_NAME = "display_name"
        const val NETWORK_COVERAGE = "network_coverage"
        const val CELL_COVERAGE = "cell_coverage"
    }
}
