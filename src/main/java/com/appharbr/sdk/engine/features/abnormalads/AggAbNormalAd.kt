/*
 * Holds one aggregate row for each creative, unit, type and format.
 */
package com.appharbr.sdk.engine.features.abnormalads

/**
 * The aggregate of one creative in one ad unit, type and format (a row of abnormal_agg_table).
 */
class AggAbNormalAd {
    var gUuid: String? = null
    var cid: String? = null
    var uid: String? = null
    var adt: Int = 0
    var adf: Int = 0
    var adfc: Int = 0
    var numberOfAds: Int = 0
    /**
     * Both times stay -1 until set, and numberOfAds starts at 0.
     */
    var previousSeen: Long = -1
    var lastSeen: Long = -1
}
