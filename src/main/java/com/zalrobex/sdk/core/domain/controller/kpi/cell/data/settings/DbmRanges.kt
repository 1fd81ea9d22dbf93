/*
 * Holds a list of dBm ranges and exposes it as a read-only List padded so that values below the
 * lowest start and above the highest end are also covered. The constructor builds the padded copy
 * once. Every List member then reads only from that copy, so size, indices and iteration all
 * include the padding. fromElements builds the input ranges from a flat list of boundaries.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings

import com.zalrobex.weplansdk.RssiRangeDefaults
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Spliterator

class DbmRanges(originalRangeList: List<IntRange> = listOf()) : List<IntRange> {

    /**
     * Keeps the caller's ranges with duplicates included, and is used only to find the lowest
     * start and the highest end.
     */
    private val ranges: List<IntRange> = originalRangeList
    private val extendedList: List<IntRange>

    init {
        // Drops duplicate ranges but keeps the order in which each first appears. Gaps between
        // ranges are not filled, and the ranges are not sorted.
        val extendedRanges = ArrayList<IntRange>(originalRangeList.associateBy { it }.values)

        if (ranges.isNotEmpty()) {
            val min = ranges.minOfOrNull { it.first }
            // The check against Int.MIN_VALUE stops min - 1 from wrapping around. For example, a
            // lowest start of -120 adds Int.MIN_VALUE..-121 at index 0.
            if (min != null && min > Int.MIN_VALUE) {
                extendedRanges.add(0, IntRange(Int.MIN_VALUE, min - 1))
            }

            val max = ranges.maxOfOrNull { it.last }
            // The same guard stops max + 1 from overflowing. A highest end of -80 appends
            // -79..Int.MAX_VALUE.
            if (max != null && max < Int.MAX_VALUE) {
                extendedRanges.add(IntRange(max + 1, Int.MAX_VALUE))
            }

        } else {
            // With no input ranges, the list holds only the default range, so it is never empty.
            extendedRanges.add(RssiRangeDefaults.getDefaultRange())
        }
        extendedList = extendedRanges
    }

    companion object {

        private val gson: Gson = GsonBuilder().create()
        private val listType = object : TypeToken<List<Int>?>() {}.type

        fun fromElements(rangeElements: List<Int>): DbmRanges {
            val ranges = arrayListOf<IntRange>()
            // Consecutive boundaries become ranges, and only the last pair keeps its upper bound
            // inclusive. For example, [-120, -100, -80] gives -120..-101 and -100..-80. With fewer
            // than two elements, the loop does not run.
            for (i in 0 until rangeElements.size - 1) {
                val end = if (i == rangeElements.size - 2) rangeElements[i + 1]
                else (rangeElements[i + 1] - 1)

                ranges.add(IntRange(rangeElements[i], end))
            }

            // A single boundary splits all Int values at that point. For example, [-90] gives
            // Int.MIN_VALUE..-91 and -90..Int.MAX_VALUE, so the constructor adds no padding. An
            // empty list ends up as the default range.
            if (ranges.isEmpty() && rangeElements.size == 1) {
                rangeElements.lastOrNull()?.let { singleElement ->
                    if (singleElement > Int.MIN_VALUE)
                        ranges.add(IntRange(Int.MIN_VALUE, singleElement - 1))
                    if (singleElement < Int.MAX_VALUE)
                        ranges.add(IntRange(singleElement, Int.MAX_VALUE))
                }
            }
            return DbmRanges(ranges)
        }
    }


    override val size: Int
        get() = extendedList.size

    override operator fun get(index: Int): IntRange {
        return extendedList[index]
    }

    override operator fun contains(element: IntRange): Boolean {
        return extendedList.contains(element)
    }

    override fun containsAll(elements: Collection<IntRange>): Boolean {
        return extendedList.containsAll(elements)
    }

    override fun indexOf(element: IntRange): Int {
        return extendedList.indexOf(element)
    }

    override fun isEmpty(): Boolean {
        return extendedList.isEmpty()
    }

    override fun iterator(): Iterator<IntRange> {
        return extendedList.iterator()
    }

    override fun lastIndexOf(element: IntRange): Int {
        return extendedList.lastIndexOf(element)
    }

    override fun listIterator(): ListIterator<IntRange> {
        return extendedList.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<IntRange> {
        return extendedList.listIterator(index)
    }

    override fun spliterator(): Spliterator<IntRange> {
        return extendedList.spliterator()
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<IntRange> {
        return extendedList.subList(fromIndex, toIndex)
    }

    override fun toString(): String {
        return extendedList.toString()
    }
}
