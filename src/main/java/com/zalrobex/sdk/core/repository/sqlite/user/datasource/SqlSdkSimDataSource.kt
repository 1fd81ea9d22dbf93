/*
 * Keeps the device's SIM subscriptions in an OrmLite table of SdkSimEntity rows. create merges a
 * phone subscription with account data through SimParsed and saves a new entity built from it,
 * while the two update methods change fields on an entity the caller already holds and store it
 * again with saveRaw. getSimSubscriptionList reads every stored row back.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.AccountExtraData
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.PhoneSimSubscription
import com.zalrobex.weplansdk.SdkSim
import com.zalrobex.weplansdk.SimData
import com.zalrobex.weplansdk.SimDataSource
import com.zalrobex.weplansdk.SubscriptionCoverageInfo

internal class SqlSdkSimDataSource(context: Context):
    UserOrmLiteBasicDataSource<SdkSimEntity>(context, SdkSimEntity::class.java),
    SimDataSource<SdkSimEntity> {

    /**
     * Mutates the passed entity in place before saving, so the caller's object holds the new
     * coverage after the call.
     */
    override fun updateSubscriptionCoverage(
        sim: SdkSimEntity,
        subscriptionCoverageInfo: SubscriptionCoverageInfo
    ) {
        Logger.Log.info("Subscription Coverage is being updated")
        sim.updateSubscriptionCoverageInfo(subscriptionCoverageInfo = subscriptionCoverageInfo)
        saveRaw(sim)
    }

    override fun updateSubscriptionId(sim: SdkSimEntity, subscriptionId: Int) {
        Logger.Log.info("SdkSimSubscription is being updated")
        sim.updateSubscriptionId(subscriptionId = subscriptionId)
        saveRaw(sim)
    }

    override fun create(
        phoneSimSubscription: PhoneSimSubscription,
        accountExtraData: AccountExtraData
    ) {
        // A fresh SdkSimEntity is combined with the SimParsed view through the entity's infix
        // invoke, and the entity that call returns is what gets saved.
        saveRaw(SdkSimEntity() invoke SimParsed(phoneSimSubscription, accountExtraData))
    }

    /**
     * Any query failure is logged and turned into an empty list, so callers see the same result
     * for an empty table and for a read error.
     */
    override fun getSimSubscriptionList(): List<SdkSimEntity> {
        return try {
            dao.queryBuilder().query()
        } catch (e: Exception) {
            Logger.Log.error(e, "Error getting SdkSim list")
            listOf()
        }
    }

    // Combines the phone subscription and the account data into one sim description
    internal class SimParsed(
        private val phoneSimSubscription: PhoneSimSubscription,
        private val accountExtraData: AccountExtraData
    ) : SimData, AccountExtraData, SdkSim {
        override val subscriptionId: Int
            get() = phoneSimSubscription.subscriptionId
        override val simId: String
            get() = phoneSimSubscription.simId
        override val carrierName: String
            get() = phoneSimSubscription.carrierName
        override val displayName: String
            get() = phoneSimSubscription.displayName
        /**
         * Both coverage levels are fixed to COVERAGE_UNKNOWN whatever the subscription holds;
         * coverage on a stored entity is changed afterwards through updateSubscriptionCoverage.
         */
        override val cellCoverage: CoverageLevel
            get() = CoverageLevel.COVERAGE_UNKNOWN
        override val networkCoverage: CoverageLevel
            get() = CoverageLevel.COVERAGE_UNKNOWN
        override val countryIso: String
            get() = phoneSimSubscription.countryIso
        override val mcc: Int
            get() = phoneSimSubscription.mcc
        override val mnc: Int
            get() = phoneSimSubscription.mnc
        /**
         * These values are read from the account data on each access rather than copied at
         * construction, so they reflect that object's state when read.
         */
        override val weplanAccountId: String
            get() = accountExtraData.weplanAccountId
        override val relationLinePlanId: String
            get() = accountExtraData.relationLinePlanId
        override val creationDate: WeplanDate
            get() = accountExtraData.creationDate
        override val isOptIn: Boolean
            get() = accountExtraData.isOptIn
        override val isValid: Boolean
            get() = accountExtraData.isValid
        override val isValidOptIn: Boolean
            get() = accountExtraData.isValidOptIn

    }
}
