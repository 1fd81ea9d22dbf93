/*
 * Lists the partner notification kinds, each paired with its serialized string.
 */
package com.zalrobex.sdk.profile

enum class PartnerNotification(val serialization: String) {
    None("none"),
    Start("start"),
    Background("background"),
    Coverage("coverage"),
    Throughput("throughput");

    companion object {
        /**
         * The match is exact and case-sensitive. For example, "start" gives Start, while "Start"
         * or an unknown string gives None.
         */
        fun get(value: String): PartnerNotification {
            return values().firstOrNull { it.serialization == value } ?: None
        }
    }
}
