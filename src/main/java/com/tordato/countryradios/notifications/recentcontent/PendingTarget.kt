package com.tordato.countryradios.notifications.recentcontent

/**
 * What a tap on a suggestion opens.
 */
sealed class PendingTarget {
    /** The station, through its deep link. */
    data class UriTarget(val radioId: Long) : PendingTarget()
}
