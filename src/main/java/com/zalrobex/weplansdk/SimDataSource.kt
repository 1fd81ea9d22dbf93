/*
 * Storage contract for SIM rows of type SIM: creating them from phone subscriptions with account
 * data, listing them, and updating a row's subscription id or coverage.
 */
package com.zalrobex.weplansdk

/** Stored SIM subscriptions. */
interface SimDataSource<SIM : SimInfo> {
    fun updateSubscriptionCoverage(sim: SIM, subscriptionCoverageInfo: SubscriptionCoverageInfo)
    fun updateSubscriptionId(sim: SIM, subscriptionId: Int)
    fun create(phoneSimSubscription: PhoneSimSubscription, accountExtraData: AccountExtraData)
    fun getSimSubscriptionList(): List<SIM>
}
