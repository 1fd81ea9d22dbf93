/*
 * Each schema upgrade step does its work in execute.
 */
package com.zalrobex.weplansdk

/** One step of the SDK database's schema upgrade. */
interface DatabaseChange {
    fun execute()
}
