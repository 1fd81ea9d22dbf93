/*
 * Binary-searches sorted int arrays; segmentIndex looks up index + 1 in J() and returns either the
 * match or the insertion point.
 */
package app.bytes

import Nd.A_2

/** Returns the index of [key], or -(insertion point + 1) if it is absent. */
fun IntArray.binarySearch(key: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1
    while (low <= high) {
        val mid = (low + high).ushr(1)
        val midVal = this[mid]
        when {
            midVal < key -> low = mid + 1
            midVal > key -> high = mid - 1
            else -> return mid
        }
    }
    return -(low + 1)
}

fun A_2.segmentIndex(index: Int): Int {
    return J().binarySearch(index + 1, fromIndex = 0, toIndex = K().size).let {
        // A miss comes back as -(low + 1), and inv() turns that into low, so -3 becomes 2.
        if (it < 0) it.inv() else it
    }
}
