package media

import app.media3.MediaId

/**
 * What the notification and the mini player show of the current item.
 */
data class MediaItemInfo(
    val mediaId: MediaId,
    val title: String,
    val subtitle: String,
    val iconUri: String,
)
