/*
 * Picks the banner slot from the screen width in dp, and gives its height in pixels.
 */
package adsize

import android.app.Activity
import android.content.Context

/** The size of the banner slot below the content, in dp. */
class BannerSize(val widthDp: Int, val heightDp: Int) {
    /**
     * Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, plus 0.5 gives 131.75, so 131
     * px.
     */
    fun heightInPixels(context: Context): Int =
        (heightDp * context.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * The anchored banner for the activity's width: the leaderboard height (90 dp) from 728 dp up,
 * else the standard banner height (50 dp).
 */
fun bannerSizeFor(activity: Activity): BannerSize {
    val metrics = activity.resources.displayMetrics
    // Truncates to whole dp: 1080 px at density 2.625 is 411 dp, so the 50 dp height is chosen.
    val widthDp = (metrics.widthPixels / metrics.density).toInt()
    return BannerSize(widthDp, if (widthDp >= 728) 90 else 50)
}
