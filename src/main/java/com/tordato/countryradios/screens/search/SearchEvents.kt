/*
 * Both types are sealed, so a when over them can be exhaustive; the UiEvent cases are singletons,
 * while the ItemEvent cases carry a BrowsableItem or an Int position.
 */
package com.tordato.countryradios.screens.search

import app.events.BrowsableItem

/** One-off events of the search screens for the lists: clear the search, or dismiss. */
sealed class UiEvent {
    object Dismiss : UiEvent()
    object ClearSearch : UiEvent()
}

/** One-off item events: open an item, or open the full results of a content type. */
sealed class ItemEvent {
    class Open(val item: BrowsableItem) : ItemEvent()
    class Position(val position: Int) : ItemEvent()
}
