/*
 * Models radio and podcast episode ids and their string forms. asString builds the text, matches
 * compares a string with it, and Parser.parse reverses it, giving null for null input, an unknown
 * prefix or a non-numeric id.
 */
package app.media3

sealed interface MediaId {
    data class PodcastEpisodeId(val episodeId: Long, val podcastId: Long)
        : MediaId {

        override fun asString(): String {
            return "PodcastEpisode:$episodeId/Podcast:$podcastId"
        }
    }
    data class RadioId(val radioId: Long) : MediaId {
        override fun asString(): String {
            return "Radio:$radioId"
        }
    }

    fun matches(value: String?): Boolean {
        return asString() == value
    }
    fun asString(): String

    companion object Parser {
        fun parse(mediaId: String?): MediaId? {
            return when {
                mediaId == null -> null
                mediaId.startsWith("Radio:") -> mediaId.substringAfter("Radio:")
                    .toLongOrNull()?.let { radioId -> RadioId(radioId) }
                // Appending "" guarantees a second element for destructuring, so
                // "PodcastEpisode:5" gets an empty podcast part, whose id then fails to parse and
                // the result is null.
                mediaId.startsWith("PodcastEpisode:") -> mediaId.split('/').plus("").let { (episodePart, podcastPart) ->
                    val episodeId = episodePart.substringAfter("PodcastEpisode:").toLongOrNull()
                    val podcastId = podcastPart.substringAfter("Podcast:").toLongOrNull()
                    if (episodeId == null || podcastId == null) {
                        null
                    } else {
                        PodcastEpisodeId(episodeId, podcastId)
                    }
                }
                else -> null
            }
        }
    }
}
