/*
 * Holds one recorded ad sighting. Its field names match the table's columns, and last_seen and
 * number_of_seen carry its aggregate's history.
 */
package com.appharbr.sdk.engine.features.abnormalads

/**
 * One recorded sighting of an ad (a row of abnormal_table), with its aggregate's history.
 */
class AbNormalAd {
    var imp_id: String? = null
    var creative_id: String? = null
    var unit_id: String? = null
    var ad_type: Int = 0
    var ad_format: Int = 0
    var ad_format_class: Int = 0
    /** -1 until the ad is displayed; only displayed ads are recorded. */
    var display_time: Long = -1
    /**
     * Stays -1 until set, and number_of_seen starts at 0.
     */
    var last_seen: Long = -1
    var number_of_seen: Int = 0
}
