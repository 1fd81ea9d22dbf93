/*
 * Gives callers one entry point for media lists. Radio and podcast catalogue calls pass through to
 * ContentRepository, while saved selections come from UserContent and UserSelectionRepository. It
 * keeps no state of its own beyond the two collaborators it is given.
 */
package app.media

import app.events.PodcastEpisode
import app.events.RadioItem
import app.media2.MediaType
import app.media2.UserSelectionRepository

/**
 * Forwards every call to ContentRepository, except favourites and recents lists, which come from
 * the user's selections.
 */
class MediaRepository(private val content: ContentRepository, private val userContent: UserContent) {

    /**
     * Radios for the stored country; a negative maxElems means up to 1000.
     */
    fun getRadios(maxElems: Int): List<RadioItem> {
        return content.getRadiosByCountry(maxElems)
    }

    fun searchRadios(query: String): RadioItem? {
        return content.searchRadios(query)
    }

    fun getRadiosByGenre(genre: Long, count: Int): List<RadioItem> {
        return content.getRadiosByGenre(genre, count)
    }

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> {
        return content.getPodcastEpisodes(podcastId)
    }

    fun getRadiosByIds(ids: List<Long>): HashMap<Long, RadioItem> {
        return content.getRadiosByIds(ids)
    }

    /**
     * Popular radios are the nearby listing capped at 60, so they are empty when no location is
     * known.
     */
    fun getPopularRadios() = content.getNearbyRadios(60)
    fun getAllRadios() = content.getAllRadios()
    fun getFavorites(): List<MediaType> = userContent.getFavoriteRadios()
    /**
     * Recents skip UserContent's own methods and query UserSelectionRepository with its database
     * directly.
     */
    fun getRecents(): List<MediaType> = UserSelectionRepository.getRecent(userContent.database)
    val favoritePodcasts: List<MediaType>
        get() = userContent.getFavoritePodcastsSorted()

    fun hasFavorites(): Boolean {
        return content.hasFavorites()
    }

    fun getPopularPodcasts() = content.getPopularPodcasts()
}
