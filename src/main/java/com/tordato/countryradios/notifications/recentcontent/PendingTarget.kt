package com.tordato.countryradios.notifications.recentcontent

/** What a tap on a suggestion opens. */
sealed interface PendingTarget {
    /** The radio's deep link, through the splash screen. */
    data class UriTarget(val radioId: Long) : PendingTarget
}
