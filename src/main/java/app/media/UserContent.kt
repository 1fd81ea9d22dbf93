/*
 * Reads and changes the user's favourite and recent media through UserSelectionRepository,
 * supplying the active application and its database session. Both are looked up anew on each
 * access. Favourite lists are sorted in memory with two comparators, each built on first use and
 * then reused.
 */
package app.media

import app.application.BaseApplication
import app.dataprovider.entity.DaoSession
import app.events.BrowsableItem
import app.media2.MediaType
import app.media2.MediaType.MediaKind
import app.media2.UserSelectionRepository

class UserContent {

    val provider: BaseApplication get() = BaseApplication.getActiveInstance()

    val database: DaoSession get() = BaseApplication.getActiveInstance().database

    val primaryOrder : Comparator<MediaType> by lazy {
        // Sorts by position descending, then by title descending: positions 3 and 1 put 3 first,
        // and equal positions put "Beta" before "Alpha".
        Comparator<MediaType> { first, other ->
            if (other.position != first.position) other.position.compareTo(first.position)
            else other.item.title.compareTo(first.item.title)
        }
    }

    val secondaryOrder : Comparator<MediaType> by lazy {
        // Sorts by title only, descending, so "Beta" comes before "Alpha".
        Comparator<MediaType> { first, other ->
            other.item.title.compareTo(first.item.title)
        }
    }

    fun getFavoriteRadios(): List<MediaType> {
        return UserSelectionRepository.getFavorites(database).sortedWith(primaryOrder)
    }

    fun getRadioSelection(): MediaType? {
        // Only entries of the RADIO kind are considered when picking the last recent item.
        return UserSelectionRepository.getLastRecent(database, listOf(MediaKind.RADIO))
    }

    fun getFavoritePodcastsSorted(): List<MediaType> {
        return UserSelectionRepository.getFavorites(database, listOf(MediaKind.PODCAST)).sortedWith(secondaryOrder)
    }

    fun isSelected(selectable: BrowsableItem): Boolean {
        return UserSelectionRepository.isFavorite(database, selectable)
    }

    fun setSelected(selectable: BrowsableItem, value: Boolean) {
        // true adds the item to favourites and false removes it, both with the same provider and
        // database.
        if (value) {
            UserSelectionRepository.addFavorite(provider, database, selectable)
        } else {
            UserSelectionRepository.removeFavorite(provider, database, selectable)
        }
    }

    /**
     * Returns the result of UserSelectionRepository.toggleFavorite, not of the read-only
     * isFavorite check used by isSelected.
     */
    fun isSelectable(selectable: BrowsableItem): Boolean = UserSelectionRepository.toggleFavorite(
        provider, database, selectable
    )

    fun saveSelectable(selectable: BrowsableItem) {
        // Records the item among the recents.
        UserSelectionRepository.addRecent(provider, database, selectable)
    }

    fun updateFavorites(
        deleteIds: List<Long>,
        favorites: List<MediaType>
    ) {
        // Deletions and the new favourites list go to the repository in a single call.
        UserSelectionRepository.updateFavorites(provider, database, deleteIds, favorites)
    }
}
