/*
 * Each implementation carries one upgrade step's work, run by calling performChange, which takes
 * no arguments and returns nothing.
 */
package com.zalrobex.weplansdk

/** One step of a database upgrade. */
interface SDKDatabaseChange {
    fun performChange()
}
