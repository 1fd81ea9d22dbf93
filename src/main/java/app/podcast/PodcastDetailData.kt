/*
 * Holds a podcast's description together with an episode list that may be null.
 */
package app.podcast

import app.events.PodcastEpisode

data class PodcastDetailData(
    val description: String,
    val episodes: List<PodcastEpisode>?
)
