/*
 * Stops ad video playback by halting and releasing ExoPlayer instances.
 * PlayerBlockerEventsCollector watches the event bus and calls block with a source player. block
 * extracts the ExoPlayer asynchronously, stops and releases it at once, and adds a listener that
 * repeats this whenever the player reaches STATE_READY. releaseResources stops the collector.
 */
package p.haeg.adapter

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerAdHandler(
    eventBus: EventBus,
    playerParams: PlayerConfig
) : PlayerExtractor(playerParams), ResourceReleasable {

    private val playerController = PlayerBlockerEventsCollector(
        eventBus, playerParams, ::block
    )

    fun block(srcPlayer: Any?) {
        srcPlayer ?: return
        // Returns early when the ExoPlayer class is absent, so its types are only touched when the
        // library is on the classpath.
        if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return
        extractAsync(ExoPlayer::class.java, srcPlayer) { sourcePlayer ->
            sourcePlayer?.let { player ->
                stopAndRelease(player)

                if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.Player")) return@extractAsync

                try {
                    // Any exception from adding the listener is logged and not rethrown.
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_READY) {
                                stopAndRelease(player)
                            }
                        }
                    })
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            }
        }
    }

    private fun stopAndRelease(player: ExoPlayer) {
        player.stop()
        player.release()
    }

    override fun releaseResources() {
        playerController.stopCollecting()
    }
}
