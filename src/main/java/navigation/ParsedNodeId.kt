/*
 * The fixed nodes are singletons, compared by identity. The region and podcast nodes are data
 * classes, equal when their ids match, so they work as map keys and in when branches.
 */
package navigation

/**
 * A media-browser node id read back into the node it names (see MediaTree.parseNode).
 */
sealed class ParsedNodeId {
    object Root : ParsedNodeId()
    object Favorites : ParsedNodeId()
    object Recents : ParsedNodeId()
    object StationTops : ParsedNodeId()
    object NearMe : ParsedNodeId()
    data class StationRegionDetail(val regionId: Long) : ParsedNodeId()
    data class PodcastEpisodes(val podcastId: Long) : ParsedNodeId()
}
