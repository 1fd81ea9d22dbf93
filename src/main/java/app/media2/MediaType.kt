package app.media2

import app.events.BrowsableItem

/**
 * A stored user selection (favorite or recent) together with the radio or podcast it points at.
 */
data class MediaType(
    val item: BrowsableItem,
    val streamId: Long,
    val sleepTimer: Int,
    val selectionSource: SelectionSource
) {
    enum class MediaKind { RADIO, PODCAST }

    enum class SelectionSource { FAVORITE, RECENT }
}
