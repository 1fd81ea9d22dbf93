/*
 * Reports a player's volume before muting, whether muting succeeded, and an optional duration and
 * URL.
 */
package p.haeg.adapter

data class PlayerInfo(
    val initialPlaybackState: VolumeState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L,
    val videoUrl: String? = null
)
