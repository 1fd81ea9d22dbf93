/*
 * Models a half-open range [start, end) over comparable values; a start above the end fails at
 * construction, and equal bounds give an empty range.
 */
package range

import org.nield.kotlinstatistics.range.InvalidRangeException

/**
 * A closed-open range that only contains its lower range bound
 */
class ClosedOpenRange<T : Comparable<T>>(val startInclusive: T, val endExclusive: T): Range<T> {

    init {
        if (startInclusive > endExclusive) throw InvalidRangeException("($startInclusive..$endExclusive] is an invalid ClosedOpenRange!")
    }


    /**
     * For example, [1..5) contains 1 and 4 but not 5.
     */
    override fun contains(value: T) = value >= startInclusive && value < endExclusive

    override fun toString() = "[$startInclusive..$endExclusive)"
}
