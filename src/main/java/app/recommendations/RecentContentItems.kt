package app.recommendations

import app.events.RadioItem

/**
 * The four stations of the suggestions notification and the delay of its next run.
 */
class RecentContentItems(
    val scheduleDelay: Int,
    val item0: RadioItem,
    val item1: RadioItem,
    val item2: RadioItem,
    val item3: RadioItem,
)
