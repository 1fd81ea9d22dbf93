/*
 * Holds a single value. get returns a nullable type, so callers must handle the case where no
 * value is available.
 */
package com.zalrobex.weplansdk

/** Holds one value. */
interface Repository<T> {
    fun get(): T?
    fun save(data: T)
}
