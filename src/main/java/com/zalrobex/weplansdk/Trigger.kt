/*
 * Trigger holds only Unknown, so from maps every stored string, known or not, to Unknown.
 */
package com.zalrobex.weplansdk

/** What started a KPI reading, stored by its name. */
enum class Trigger(val value: String) {
    Unknown("Unknown");

    companion object {
        fun from(value: String): Trigger = values().firstOrNull { it.value == value } ?: Unknown
    }
}
