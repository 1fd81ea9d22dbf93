package app.podcast

/**
 * Episodes may be null while the description is always present.
 */
data class PodcastDetailData(
    val description: String,
    val episodes: List<PodcastDetailEpisode>?
)
