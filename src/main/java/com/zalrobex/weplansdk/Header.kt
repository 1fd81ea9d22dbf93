/*
 * A single header's name and value.
 */
package com.zalrobex.weplansdk

/** One HTTP header of a speed-test stream response. */
interface Header {
    val name: String
    val value: String
}
