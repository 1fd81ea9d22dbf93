/*
 * Fields of one SIM subscription as read from the phone; PhoneSimSubscription adds no members and
 * names the phone-side variant.
 */
package com.zalrobex.weplansdk

/** One SIM subscription as the phone reports it. */
interface SimData {
    val subscriptionId: Int
    val simId: String
    val carrierName: String
    val displayName: String
    val countryIso: String
    val mcc: Int
    val mnc: Int
}

interface PhoneSimSubscription : SimData
