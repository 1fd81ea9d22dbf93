/*
 * Rules for generating a KPI: the geo reference filter, the granularity in minutes and the enabled
 * flag.
 */
package com.zalrobex.weplansdk

interface KpiGenPolicy {
    fun applyGeoReferenceFilter(): Boolean
    fun getGranularityInMinutes(): Int
    fun isEnabled(): Boolean
}
