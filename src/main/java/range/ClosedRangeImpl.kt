/*
 * Models a closed range [start, end] that includes both bounds; a start above the end fails at
 * construction, and other ClosedRange members delegate to start..end.
 */
package range

import org.nield.kotlinstatistics.range.InvalidRangeException

/**
 * A closed range that contains both range bounds
 */
class ClosedRangeImpl<T: Comparable<T>>(val startInclusive: T, override val endInclusive: T): Range<T>, ClosedRange<T> by startInclusive..endInclusive {

    init {
        if (startInclusive > endInclusive) throw InvalidRangeException("[$startInclusive..$endInclusive] is an invalid XClosedRange!")
    }

    /**
     * For example, [1..5] contains 5, and equal bounds hold exactly one value.
     */
    override fun contains(value: T) = value >= startInclusive && value <= endInclusive

    override fun toString() = "[$startInclusive..$endInclusive]"
}
