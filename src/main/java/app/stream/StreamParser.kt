/*
 * Decides from the path ending whether a URL is a playlist. If it is, it downloads the playlist on
 * the calling thread and returns the uri of each item.
 */
package app.stream

import java.net.URL
import playlist.PlaylistParser

/**
 * Reads a pls or m3u playlist into its stream URLs; any other URL is a stream itself.
 */
class StreamParser {
    fun parse(url: String): List<String> {
        // The query string and letter case are ignored, so "a.PLS?x=1" counts as a playlist.
        val path = url.substringBefore('?').lowercase()
        if (!path.endsWith(".pls") && !path.endsWith(".m3u")) return listOf(url)
        val playlist = URL(url).openStream().use { PlaylistParser.parse(url, it) } ?: return emptyList()
        return playlist.items.mapNotNull { it.getProperty("uri") }
    }
}
