/*
 * Both public builders hand off to the private build, which walks the items once. They differ only
 * in row size: a single-column list uses a row of 1.
 */
package adlist

import adviews.LayoutPreference

/**
 * Builds the mixed rows of a list with native ads: content items in order, with an ad made by the
 * factory after every `interval` content items. An interval of 0 or less places no ads.
 */
object ItemListBuilder {

    /** A single column: an ad after every [interval] items; the ad fills the row ([adSpan]). */
    fun buildListItems(adFactory: () -> LayoutPreference, items: List<Any?>, adSpan: Int, interval: Int): List<AdListItem> =
        build(adFactory, items, interval, 1)

    /**
     * A grid of [columnCount] columns: the ad goes at the first row end once [interval] items have
     * passed since the last one, so it starts a row of its own ([adSpan] columns wide).
     */
    fun buildGridItems(adFactory: () -> LayoutPreference, items: List<Any?>, columnCount: Int, adSpan: Int, interval: Int): List<AdListItem> =
        build(adFactory, items, interval, columnCount.coerceAtLeast(1))

    /**
     * sinceAd counts the content items since the last ad. An ad goes in only when the count has
     * reached interval and the item closes a row. Example: with rowSize 3 and interval 4, ads
     * follow items 6 and 12. Item 4 reaches the count but sits mid-row, and item 10 does the same.
     */
    private fun build(adFactory: () -> LayoutPreference, items: List<Any?>, interval: Int, rowSize: Int): List<AdListItem> {
        val result = ArrayList<AdListItem>(items.size)
        var sinceAd = 0
        items.forEachIndexed { index, item ->
            result.add(AdListItem.ContentItem(item))
            sinceAd++
            val rowEnd = (index + 1) % rowSize == 0
            // The last condition keeps an ad from ending the list: with 4 items and an interval of
            // 4, no ad is added.
            if (interval > 0 && sinceAd >= interval && rowEnd && index < items.size - 1) {
                result.add(AdListItem.NativeAdItem(adFactory()))
                sinceAd = 0
            }
        }
        return result
    }
}
