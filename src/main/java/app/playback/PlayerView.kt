/*
 * The contract the presenter calls into. One call carries the full playback snapshot, another
 * signals a successful start, and the view also supplies the application context.
 */
package app.playback

import android.content.Context
import app.events.BaseMedia
import metadata.MediaDescription

/**
 * What the presenter shows: the playback state of the current playable, and a started playable.
 */
interface PlayerView {
    fun updatePlayback(
        playbackState: PlaybackState,
        position: Long,
        requestID: Boolean,
        sessionID: Boolean,
        radio: BaseMedia?,
        isNewPlayable: Boolean,
        duration: Long,
        media: MediaDescription?,
        error: PlaybackError,
        canPlay: Boolean,
    )

    fun onPlayableStartSuccess()

    fun getApplicationContext(): Context
}
