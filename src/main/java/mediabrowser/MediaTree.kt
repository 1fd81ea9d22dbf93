/*
 * Builds the media browser tree from string node ids. getChildren matches a node id to a
 * MediaRepository query and turns the results into items. Stations and episodes become playable
 * items, while podcasts and regions become browsable items whose ids carry a numeric id after a
 * slash. parseNode reads the same ids into ParsedNodeId values. search turns SearchRepository
 * results into items the same way. Each getChildren or search call reads the current location once
 * and passes it to every item's subtitle.
 */
package mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat

import com.garlano.mytuner.dataprovider.db.objects.Podcast

import app.media.MediaRepository
import app.ui.styles.AdKeys
import app.events.BaseMedia
import app.events.BrowsableItem
import app.location.Coordinates

import navigation.ParsedNodeId
import model.StationRegion
import search.SearchRepository
import location.LocationProvider

/**
 * 将业务数据树映射为 Android MediaItem（FLAG_BROWSABLE/FLAG_PLAYABLE）。
 * nodeId 为固定字符串，或 "前缀/id" 形式（例如 "NAV_PODCAST_EPISODES/123"）。
 */
class MediaTree(
    private val context: Context,
    private val repository: MediaRepository,
    private val searchRepository: SearchRepository,
    private val getLocation: LocationProvider,
    private val getDeviceToken: () -> String
) {
    /**
     * The browser can open a browsable item. Its mediaId is the node id that getChildren later
     * receives.
     */
    fun createBrowsableItem(
        mediaId: String,
        iconUri: Uri?,
        title: CharSequence,
        subtitle: CharSequence? = null
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(iconUri)
        return MediaItem(description.build(), MediaItem.FLAG_BROWSABLE)
    }

    /**
     * A playable item has no children. Its mediaId identifies the media to play rather than a tree
     * node.
     */
    fun createPlayableItem(
        mediaId: String,
        title: CharSequence,
        subtitle: CharSequence,
        iconUri: Uri?
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(iconUri)
        return MediaItem(description.build(), MediaItem.FLAG_PLAYABLE)
    }

    /**
     * The subtitle comes from the location, which may be null. The icon is whatever Uri.parse
     * makes of imageURL.
     */
    fun BaseMedia.playableToMediaItem(userLocation: Coordinates?): MediaItem {
        val mediaId = mediaID
        val itemTitle = title
        val subtitle = getSubTitle(userLocation)
        val imageUrl = imageURL
        return createPlayableItem(mediaId, itemTitle, subtitle, Uri.parse(imageUrl))
    }

    /**
     * For example, a podcast with id 123 gets the id "NAV_PODCAST_EPISODES/123". getChildren
     * splits that id back into 123 to list the podcast's episodes.
     */
    fun Podcast.podcastToMediaItem(userLocation: Coordinates?): MediaItem {
        val mediaId = nodeIdOf("NAV_PODCAST_EPISODES", id)
        val podcastTitle = title
        val subtitle = getSubTitle(userLocation)
        val iconUri = Uri.parse(artworkUrl)
        return createBrowsableItem(mediaId, iconUri, podcastTitle, subtitle)
    }

    /**
     * Region items have no icon. Their subtitle puts the station count, as text, into the
     * regionStationCount string resource.
     */
    fun StationRegion.regionToMediaItem(): MediaItem =
        createBrowsableItem(
            nodeIdOf("NAV_STATION_REGION_DETAIL", id),
            null,
            name,
            context.getString(AdKeys.regionStationCount, radiosCount.toString())
        )

    /**
     * Items are added in display order. The region list entry appears, second after tops, only
     * when repository.hasFavorites() returns true.
     */
    fun getRootChildren(): List<MediaItem> {
        val topsTitle = context.getString(AdKeys.stationTops)
        val favoritesTitle = context.getString(AdKeys.favorites)
        val recentsTitle = context.getString(AdKeys.recents)
        val nearMeTitle = context.getString(AdKeys.nearMe)
        val podcastsTitle = context.getString(AdKeys.podcasts)
        return buildList {
            add(createBrowsableItem("NAV_STATION_TOPS", null, topsTitle))
            if (repository.hasFavorites()) {
                val regionsTitle = context.getString(AdKeys.stationRegions)
                add(createBrowsableItem("NAV_STATION_REGION_LIST", null, regionsTitle))
            }
            add(createBrowsableItem("NAV_FAVORITES", null, favoritesTitle))
            add(createBrowsableItem("NAV_RECENTS", null, recentsTitle))
            add(createBrowsableItem("NAV_NEAR_ME", null, nearMeTitle))
            add(createBrowsableItem("NAV_PODCASTS", null, podcastsTitle))
        }
    }

    /**
     * The output is always the prefix, a slash, then the id. The prefix checks below rely on this
     * form.
     */
    fun nodeIdOf(prefix: String, id: Long): String = "$prefix/$id"

    fun getChildren(nodeId: String): List<MediaItem>? {
        // The location is read once, so every item in one listing uses the same location.
        val userLocation = getLocation.currentLocation
        return when {
            // Ids that match no branch return null, not an empty list.
            nodeId == MEDIA_ID_ROOT -> getRootChildren()
            nodeId == "NAV_FAVORITES" -> repository.getFavorites().map { it.item.toMediaItem(userLocation) }
            nodeId == "NAV_RECENTS" -> repository.getRecents().map { it.item.toMediaItem(userLocation) }
            nodeId == "NAV_STATION_TOPS" -> repository.getRadios(200).map { it.playableToMediaItem(userLocation) }
            nodeId == "NAV_STATION_REGION_LIST" -> repository.getAllRadios().map { it.regionToMediaItem() }
            nodeId.startsWith("NAV_STATION_REGION_DETAIL") -> {
                // The text after the last slash is parsed as a Long. A missing or non-numeric
                // suffix throws NumberFormatException, which is not caught here.
                nodeId.split('/').last().toLong().let { id ->
                    repository.getRadiosByGenre(id, 200).map { it.playableToMediaItem(userLocation) }
                }
            }

            nodeId == "NAV_NEAR_ME" -> repository.getPopularRadios().map { it.playableToMediaItem(userLocation) }
            nodeId == "NAV_PODCASTS" -> repository.getPopularPodcasts().map { it.podcastToMediaItem(userLocation) }
            nodeId.startsWith("NAV_PODCAST_EPISODES") -> {
                nodeId.split('/').last().toLong().let { id ->
                    repository.getPodcastEpisodes(id).map { it.playableToMediaItem(userLocation) }
                }
            }

            else -> null
        }
    }

    /**
     * A null id and any id without a branch give Root. This includes MEDIA_ID_ROOT, NAV_PODCASTS
     * and NAV_STATION_REGION_LIST. The two prefixed ids parse their suffix as getChildren does.
     */
    fun parseNode(nodeId: String?): ParsedNodeId {
        return when {
            nodeId == null -> ParsedNodeId.Root
            nodeId == "NAV_FAVORITES" -> ParsedNodeId.Favorites
            nodeId == "NAV_RECENTS" -> ParsedNodeId.Recents
            nodeId == "NAV_STATION_TOPS" -> ParsedNodeId.StationTops
            nodeId.startsWith("NAV_STATION_REGION_DETAIL") ->
                nodeId.split('/').last().toLong().let { id ->
                    ParsedNodeId.StationRegionDetail(id)
                }

            nodeId == "NAV_NEAR_ME" -> ParsedNodeId.NearMe
            nodeId.startsWith("NAV_PODCAST_EPISODES") ->
                nodeId.split('/').last().toLong().let { id ->
                    ParsedNodeId.PodcastEpisodes(id)
                }

            else -> ParsedNodeId.Root
        }
    }


    /**
     * A Podcast becomes a browsable item. Any other BrowsableItem is cast to BaseMedia, so a type
     * that is neither throws ClassCastException.
     */
    fun BrowsableItem.toMediaItem(userLocation: Coordinates?): MediaItem =
        when (this) {
            is Podcast -> podcastToMediaItem(userLocation)
            else -> (this as BaseMedia).playableToMediaItem(userLocation)
        }

    /**
     * runCatching turns any exception from the search into null. A search that succeeds with no
     * results gives an empty list.
     */
    fun search(query: String): List<MediaBrowserCompat.MediaItem>? {
        val userLocation = getLocation.currentLocation
        return runCatching {
            searchRepository.search(query, "")
        }.getOrNull()?.map { it.toMediaItem(userLocation) }
    }

    companion object {
        /**
         * getChildren checks this id first and answers it with the fixed root menu.
         */
        const val MEDIA_ID_ROOT = "__ROOT__"
    }
}
