/*
 * Pairs a network coverage level with a serving-cell coverage level, and SubscriptionCoverageInfo
 * adds nothing to that pair.
 */
package com.zalrobex.weplansdk

/** Coverage of one subscription: the network's and the serving cell's. */
interface SubscriptionCoverage {
    val networkCoverage: CoverageLevel
    val cellCoverage: CoverageLevel
}

interface SubscriptionCoverageInfo : SubscriptionCoverage
