package media

import app.media3.MediaId
import metadata.MediaDescription

/**
 * The current playable as read back from the session metadata, with its now-playing description.
 */
data class PlayableMetadata(
    val mediaId: MediaId,
    val title: String,
    val subtitle: String,
    val iconUri: String,
    val isSeekable: Boolean,
    val durationMs: Long,
    val description: MediaDescription?,
)
