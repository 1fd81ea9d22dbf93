/*
 * Turns a MediaId into a playable item and reports whether it is a favourite. Radio ids are looked
 * up in the database. Podcast episodes come only from PodcastCache, so an episode resolves only
 * after its podcast's episodes have been loaded.
 */
package app.media

import app.application.BaseApplication
import app.events.BaseMedia
import app.events.RadioItem
import app.media2.UserSelectionRepository
import app.media3.MediaId
import app.media3.MediaId.PodcastEpisodeId
import app.media3.MediaId.RadioId

class MediaResolver {

    fun getMediaItem(id: MediaId?): BaseMedia? {
        // A null id, or any id that is neither a radio nor a podcast episode, resolves to null.
        return when (id) {
            is RadioId -> RadioItem.findRadioById(BaseApplication.getActiveInstance().database, id.radioId)
            is PodcastEpisodeId -> PodcastCache.getEpisode(id.episodeId, id.podcastId)
            else -> null
        }
    }

    fun isFavorite(mediaId: MediaId): Boolean = when (mediaId) {
        is PodcastEpisodeId -> {
            // An episode counts as a favourite when its parent podcast is one, and finding that
            // podcast may reach the database or the network.
            val podcast = PodcastCache.findPodcast(mediaId.podcastId)
            UserSelectionRepository.isFavorite(BaseApplication.getActiveInstance().database, podcast)
        }
        is RadioId -> {
            val item = getMediaItem(mediaId)
            UserSelectionRepository.isFavorite(BaseApplication.getActiveInstance().database, item)
        }
    }
}
