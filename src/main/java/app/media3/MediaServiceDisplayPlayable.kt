/*
 * Holds the id, title, subtitle and artwork URL of a media item.
 */
package app.media3

data class MediaServiceDisplayPlayable(
    val mediaId: MediaId,
    val title: String,
    val subtitle: String,
    val artworkUrl: String
)
