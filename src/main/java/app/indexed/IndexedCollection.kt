/*
 * Random access by position. Valid indexes run from 0 to size() - 1.
 */
package app.indexed

/** A collection read by position: the key and the value at each index below [size]. */
interface IndexedCollection {
    fun size(): Int

    fun keyAt(index: Int): Int

    fun valueAt(index: Int): Any?
}
