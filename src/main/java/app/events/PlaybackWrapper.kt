/*
 * Tracks the time span of a single play. startDate is fixed at construction, and endDate starts
 * equal to it and moves forward with each refresh. metadataStartDate is set from outside when
 * metadata first arrives.
 */
package app.events

import app.util.DateUtils
import java.util.Date

/**
 * One play of a stream as it is recorded for the radio history: when it started, when metadata
 * first arrived (if it did) and, after [refresh], until when it lasted. A streamId of -1 means no
 * stream.
 */
class PlaybackWrapper(val streamId: Long) {

    val startDate: Date = DateUtils.now()
    var endDate: Date = startDate
    var metadataStartDate: Date? = null

    val hasMetadata: Boolean get() = metadataStartDate != null
    val metadata: Boolean get() = hasMetadata

    /** Stamps the end of the play with the current time. */
    fun refresh() {
        endDate = DateUtils.now()
    }
}
