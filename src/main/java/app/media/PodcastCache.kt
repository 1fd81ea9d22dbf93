/*
 * Keeps downloaded podcasts and their episode lists in memory, filling them from the database or
 * DataProviderApi on a miss. All access to shared state locks on the object itself. getEpisodes
 * holds that lock for its whole call, including network requests, while getPodcast and
 * getPodcastsByCountry release it around their lookups. The podcasts list is replaced with a new
 * list rather than changed in place.
 */
package app.media

import app.application.BaseApplication
import app.events.PodcastEpisode
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/**
 * Utility class to safely save and retrieve from memory downloaded podcasts and their episodes.
 */
object PodcastCache {

    private val episodesCache = HashMap<Long, List<PodcastEpisode>>(4)

    var podcasts: List<Podcast> = listOf()

    fun getPodcast(id: Long): Podcast? {
        // Takes a snapshot under the lock and searches it without holding the lock.
        val current = synchronized(this) { podcasts }
        current.find { it.id == id }?.let { return it }

        // On a miss the database is tried first, then the API; if both give null, the method
        // returns null and caches nothing.
        val podcast = Podcast[BaseApplication.getActiveInstance().database, id] ?:
        DataProviderApi.getPodcastDetails(id)?.run {
            Podcast(podcastId, name, description, artistName, artworkUrl)
        } ?: return null

        synchronized(this) {
            podcasts = current.toMutableList().apply { add(podcast) }.toList()
        }

        return podcast
    }

    @Synchronized
    fun getEpisodes(podId: Long, forceRefresh: Boolean): List<PodcastEpisode>? {
        val episodesList: List<PodcastEpisode>?

        if (!forceRefresh && episodesCache.containsKey(podId)) {
            episodesList = episodesCache[podId]
        } else {
            // An unknown podcast leaves the artwork as an empty string rather than failing.
            val artworkUrl = getPodcast(podId)?.artworkUrl.orEmpty()
            // A failed download returns null and keeps any earlier cached list for this podcast.
            val items = DataProviderApi.getPodcastEpisodes(podId) ?: return null
            episodesList = items.map {
                PodcastEpisode(it, podId, artworkUrl)
            }
            episodesCache[podId] = episodesList
        }

        return episodesList
    }

    fun getEpisode(epId: Long, podId: Long): PodcastEpisode? {
        // Reads the cache only, so null means this podcast's episodes were never loaded here.
        val episodes = synchronized(this) { episodesCache[podId] } ?: return null
        return episodes.find { episode -> episode.objectId == epId }
    }

    fun findPodcast(id: Long): Podcast? {
        return getPodcast(id)
    }

    fun fetchPodcast(id: Long): Podcast? {
        // Always asks the API and stores nothing, unlike getPodcast.
        return DataProviderApi.getPodcastDetails(id)?.run {
            Podcast(podcastId, name, description.orEmpty(), artistName, artworkUrl)
        }
    }

    fun getPodcastsByCountry(countryCode: String) : List<Podcast>? {
        val podcastsByCountry = DataProviderApi.getPodcastsByCountry(countryCode)?.map {
            Podcast(it.podcastId, it.name, null, it.artistName, it.artworkUrl)
        }

        val result : List<Podcast>?
        synchronized(this) {
            if (podcastsByCountry != null) podcasts = podcastsByCountry.toList()
            result = podcasts
        }

        // Example: an API failure with an empty cache returns null; an API failure with cached
        // podcasts returns those; a successful empty download returns an empty list.
        return if (result.isNullOrEmpty() && podcastsByCountry == null) null else result
    }
}
