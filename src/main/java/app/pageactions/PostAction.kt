package app.pageactions

import app.media3.MediaId

/** The play state the pages mark their rows with: whether it plays, and which item. */
data class PostAction(val isPlaying: Boolean, val mediaId: MediaId?)
