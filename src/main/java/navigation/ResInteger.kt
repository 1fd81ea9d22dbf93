/*
 * spanCount and adSpanCount share one resource, so they always yield the same span, while
 * adInterval reads its own integer.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Integer resource ids, from R.
 */
object ResInteger {
    @JvmField val grid_span = R.integer.grid_span
    // browse: the podcast episode list
    @JvmField val spanCount = R.integer.browse_episode_span_count
    @JvmField val adSpanCount = R.integer.browse_episode_span_count
    @JvmField val adInterval = R.integer.browse_ad_interval
}
