/*
 * An immutable holder. positionChoices[0] lists the sources for the first position. ById carries
 * one id, while the other targets are singletons.
 */
package app.recommendations

/**
 * The remote settings of the suggestions notification: the delay before it is scheduled again
 * (negative: off) and, for each of its positions, the sources tried in order.
 */
class PendingTarget(
    val scheduleDelay: Int,
    val positionChoices: List<List<UriTarget>>,
) {
    /** A source of a notification position. */
    sealed class UriTarget {
        object Top : UriTarget()
        object Recent : UriTarget()
        object Favorite : UriTarget()
        object Recommended : UriTarget()
        class ById(val id: Long) : UriTarget()
    }
}
