/*
 * Untyped, so callers cast whatever acquire returns.
 */
package app.pool

/** A pool of reusable instances: [acquire] hands one out (null when empty), [release] returns one. */
interface Pool {
    fun acquire(): Any?

    fun release(instance: Any): Boolean
}
