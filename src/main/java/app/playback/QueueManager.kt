/*
 * Keeps a list and a cursor into it. The cursor starts at -1, so previous and next return null
 * until setQueue has run.
 */
package app.playback

import app.events.BaseMedia

/**
 * The playables around the current one (the list it was picked from), for previous and next.
 */
class QueueManager {
    private var items: List<BaseMedia> = emptyList()
    private var index = -1

    fun setQueue(queue: List<BaseMedia>, current: BaseMedia) {
        // A current item missing from the queue becomes a one-item queue, so index is 0 and
        // neither skip is possible.
        items = if (queue.contains(current)) queue else listOf(current)
        index = items.indexOf(current)
    }

    fun hasPrevious(): Boolean = index > 0

    /**
     * With three items, index 1 gives true and index 2 gives false.
     */
    fun hasNext(): Boolean = index in 0 until items.size - 1

    fun previous(): BaseMedia? = if (hasPrevious()) items[--index] else null

    fun next(): BaseMedia? = if (hasNext()) items[++index] else null
}
