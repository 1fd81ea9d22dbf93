package app.media

import app.application.BaseApplication
import app.events.BaseMedia
import app.events.RadioItem
import app.media2.UserSelectionRepository
import mediaid.MediaId
import mediaid.MediaId.Episode
import mediaid.MediaId.Radio

class MediaResolver {

    /**
     * A null id, or any id that is not a radio or an episode, resolves to null.
     */
    fun getMediaItem(id: MediaId?): BaseMedia? {
        return when (id) {
            is Radio -> RadioItem.findRadioById(BaseApplication.getActiveInstance().database, id.id)
            is Episode -> PodcastCache.getEpisode(id.episodeId, id.podcastId)
            else -> null
        }
    }

    fun isFavorite(mediaId: MediaId): Boolean = when (mediaId) {
        is Episode -> {
            // Favourite status is kept per podcast, so every episode of a podcast shares it.
            val podcast = PodcastCache.findPodcast(mediaId.podcastId)
            UserSelectionRepository.isFavorite(BaseApplication.getActiveInstance().database, podcast)
        }
        is Radio -> {
            val item = getMediaItem(mediaId)
            UserSelectionRepository.isFavorite(BaseApplication.getActiveInstance().database, item)
        }
    }
}
