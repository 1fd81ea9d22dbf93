/*
 * Mutes the video player inside an ad and reports, through a PlayerCallback, whether the player
 * was already muted, along with its duration. loadAd first checks that muting is allowed. It falls
 * back to an AudioTrackPlayer built with UNCACHEABLE params when the SimpleExoPlayer class is
 * missing or no player can be extracted from the ad object. A player that is already playing is
 * muted at once. One that is not playing gets a listener that mutes it when it reaches the READY
 * state. releaseResources calls cancelJob from the extractor base.
 */
package p.haeg.adapter

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class PlayerMuter(playerParams: PlayerConfig) :
    PlayerExtractor(playerParams),
    AudioPlayer {

    override fun loadAd(adObject: Any?, callback: PlayerCallback) {
        if (!SdkReadiness.isMuteAllowed()) return
        if (!ClassChecker.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            AudioTrackPlayer(
                buildUncacheableParams()
            ).loadAd(
                adObject,
                callback,
            )
            return
        }
        // A null ad object makes loadAd do nothing, and the callback is never called.
        adObject?.let {
            extractAsync(
                SimpleExoPlayer::class.java,
                it
            ) { player ->
                if (player == null) {
                    AudioTrackPlayer(
                        buildUncacheableParams()
                    ).loadAd(
                        adObject,
                        callback,
                    )
                } else {
                    if (player.isPlaying) {
                        muteIfNeeded(
                            player,
                            callback,
                        )
                    } else {
                        // Without the Player class the listener type cannot be created, so a
                        // player that is not yet playing is left unmuted and nothing is reported.
                        if (!ClassChecker.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {
                            return@extractAsync
                        }
                        try {
                            val listener =
                                object : Player.DefaultEventListener() {
                                    override fun onPlayerStateChanged(
                                        playWhenReady: Boolean,
                                        playbackState: Int,
                                    ) {
                                        if (playbackState == Player.STATE_READY) {
                                            muteIfNeeded(
                                                player,
                                                callback,
                                            )
                                        }
                                    }
                                }
                            // The listener stays attached, so every later change to STATE_READY
                            // calls muteIfNeeded again; those calls report Muted because the
                            // volume is already 0.
                            player.addListener(listener)
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }
    }

    private fun muteIfNeeded(
        player: SimpleExoPlayer,
        callback: PlayerCallback,
    ) {
        val playerState = muteAndGetState(player)
        val duration = player.duration
        sendPlayerInfo(
            callback,
            playerState,
            duration,
        )
    }

    /**
     * Returns the state before muting. A volume of 0f reports Muted and leaves the player as it
     * is; any other volume, such as 0.5f, is set to 0 and reports UnMuted.
     */
    private fun muteAndGetState(player: SimpleExoPlayer) =
        if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0F

            VolumeState.UnMuted
        }

    private fun sendPlayerInfo(
        callback: PlayerCallback,
        playerState: VolumeState,
        duration: Long,
    ) {
        callback.onPlayerInfo(
            PlayerInfo(
                playerState,
                true,
                duration,
            ),
        )
    }

    /**
     * The fallback player gets the same config with only adCidType switched to UNCACHEABLE.
     */
    private fun buildUncacheableParams() = playerParams.copy(adCidType = AdCidType.UNCACHEABLE)

    override fun releaseResources() {
        cancelJob()
    }
}
