/*
 * Media item with display text, artwork, seekability, duration in milliseconds and optional
 * metadata.
 */
package app.media3

import metadata.MediaDescription

data class MediaServicePlayable(
    val mediaId: MediaId,
    val title: String,
    val subtitle: String,
    val artworkUrl: String,
    val isSeekable: Boolean,
    val durationMs: Long,
    val metadata: MediaDescription?
)
