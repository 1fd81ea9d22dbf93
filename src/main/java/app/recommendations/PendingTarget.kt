package app.recommendations

/**
 * The suggestion notification's config (NOTIF_WIDGET_ITEMS): the alarm delay in seconds (negative:
 * off) and, for each of the four slots, the sources to try in order.
 */
class PendingTarget(val scheduleDelay: Int, val positionChoices: List<List<UriTarget>>) {

    /** Where a slot's station comes from. */
    sealed class UriTarget {
        object Top : UriTarget()
        object Recent : UriTarget()
        object Favorite : UriTarget()
        object Recommended : UriTarget()
        data class ById(val id: Long) : UriTarget()
    }
}
