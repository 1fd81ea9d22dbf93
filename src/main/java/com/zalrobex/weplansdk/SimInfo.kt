/*
 * A stored SIM combines account and coverage data with carrier fields; SdkSim adds no members of
 * its own.
 */
package com.zalrobex.weplansdk

/** A stored SIM: its subscription, carrier, coverage and the account it belongs to. */
interface SimInfo : SdkAccount, SubscriptionCoverage {
    val mcc: Int
    val mnc: Int
    val subscriptionId: Int
    val countryIso: String
    val carrierName: String
    val displayName: String
}

interface SdkSim : SimInfo
