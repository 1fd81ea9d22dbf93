/*
 * Integer codes for how syncable items are grouped when sent; any code not listed, as well as 0,
 * reads as Unknown.
 */
package com.zalrobex.weplansdk

/** How syncable items are grouped when sent. */
enum class SerializationMethod(val value: Int) {
    Unknown(0), AsBatch(1), AsArrayEvents(2);

    companion object {
        fun fromValue(value: Int): SerializationMethod = values().firstOrNull { it.value == value } ?: Unknown
    }
}
