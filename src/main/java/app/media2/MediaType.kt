/*
 * Pairs a stored selection with its item. As a data class, it compares by all four fields, the
 * item included.
 */
package app.media2

import app.events.BrowsableItem

/**
 * A stored user selection (favorite or recent) together with the radio or podcast it points at.
 * streamId carries the time the selection was stored and position its order among the favorites.
 */
data class MediaType(
    val item: BrowsableItem,
    val streamId: Long,
    val position: Int,
    val selectionSource: SelectionSource
) {
    enum class MediaKind { RADIO, PODCAST }

    enum class SelectionSource { FAVORITE, RECENT }
}
