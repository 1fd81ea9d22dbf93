/*
 * Maps any browsable item to the entity that can be stored as a favorite, then hands saving,
 * querying and flagging to the user-content repository. Radio items and podcasts pass through
 * unchanged, and an episode is replaced by its parent podcast, looked up in the podcast cache by
 * id. Anything else makes each operation do nothing or return false. Marking an item selected
 * reports an added-to-favorites analytics event.
 */
package app.library.selection

import app.analytics.AnalyticsEvents
import app.events.BrowsableItem
import app.events.PodcastEpisode
import app.events.RadioItem
import app.media.PodcastCache
import app.media.UserContent
import com.garlano.mytuner.dataprovider.db.objects.Podcast

class FavoritesUseCase(
    private val userContentRepository: UserContent,
    private val podcastsRepository: PodcastCache,
    private val analyticsManager: AnalyticsEvents,
) {
    private fun resolveSelectable(userSelectable: BrowsableItem?): BrowsableItem? {
        return when (userSelectable) {
            is RadioItem, is Podcast -> userSelectable
            is PodcastEpisode -> podcastsRepository.findPodcast(userSelectable.podcastId)
            else -> null
        }
    }

    fun addSelectable(userSelectable: BrowsableItem) {
        val item = resolveSelectable(userSelectable) ?: return
        userContentRepository.saveSelectable(item)
    }

    fun isSelected(userSelectable: BrowsableItem): Boolean {
        val item = resolveSelectable(userSelectable) ?: return false
        return userContentRepository.isSelected(item)
    }

    fun setSelected(userSelectable: BrowsableItem, isSelected: Boolean) {
        val item = resolveSelectable(userSelectable) ?: return
        userContentRepository.setSelected(item, isSelected)
        if (isSelected) {
            analyticsManager.onAddedToFavorites()
        }
    }

    /**
     * Returns the repository's isSelectable answer for the resolved item, and logs an
     * added-to-favorites event when that answer is true.
     */
    fun toggleSelected(userSelectable: BrowsableItem): Boolean {
        val item = resolveSelectable(userSelectable) ?: return false
        val selectable = userContentRepository.isSelectable(item)
        if (selectable) {
            analyticsManager.onAddedToFavorites()
        }
        return selectable
    }
}
