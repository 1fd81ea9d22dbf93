/*
 * Each row holds either one content item exactly as given (null is allowed) or one native ad view.
 */
package adlist

import adviews.LayoutPreference

/**
 * One row of a list that mixes content with native ads.
 */
sealed class AdListItem {
    data class ContentItem(val content: Any?) : AdListItem()

    data class NativeAdItem(val nativeAd: LayoutPreference) : AdListItem()
}
