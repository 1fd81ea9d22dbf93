package metadata

/**
 * Now-playing details of the current stream (track title, artist, artwork); any may be missing.
 */
data class MediaDescription(
    val imageUrl: String?,
    val artist: String?,
    val subtitle: String?,
    val title: String?,
)
