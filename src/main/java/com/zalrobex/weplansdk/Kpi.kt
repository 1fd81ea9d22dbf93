/*
 * A KPI row: adds the subscription, the SDK version and an optional serialization method to the
 * date and SIM state of Datable.
 */
package com.zalrobex.weplansdk

/** A stored KPI reading: when, on which subscription and SIM, by which SDK version, and how it is sent. */
interface Kpi : Datable {
    val serializationMethod: SerializationMethod?
    val subscriptionId: Int
    val sdkVersion: Int
    val sdkVersionName: String
}
