/*
 * get matches the stored value exactly, including case, so "GMS" or any unlisted string gives
 * Unknown.
 */
package com.zalrobex.weplansdk

/** The location client a position came from, stored by its value. */
enum class LocationClient(val value: String) {
    Unknown("Unknown"), Gms("gms");

    companion object {
        fun get(value: String): LocationClient = values().firstOrNull { it.value == value } ?: Unknown
    }
}
