package app.playback

import app.application.BaseApplication
import app.events.BaseMedia
import app.events.RadioItem
import metadata.MediaDescription
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger2
import app.media3.MediaId
import app.playback.PlaybackError
import app.playback.PlaybackState

internal class PlayerPresenter {

    private fun positionSnapshotJob(scope: CoroutineScope, isNewPlayable: Boolean) {
        // Position and duration are read on the calling thread before the hop to main, so the idle
        // state shows the values at snapshot time, not at publish time.
        val position = player.currentPosition
        val duration = player.duration
        scope.launch(PlaybackDispatchers.main()) { publishIdleStateAt(position, isNewPlayable, duration) }
    }

    private fun playbackStateJob(scope: CoroutineScope, trackEvent: Boolean, takeSnapshot: Boolean) {
        val isPlayableAvailable = currentPlayable != null
        val isNewPlayable = checkNewPlayable(currentPlayable)
        if (trackEvent) trackPlayback()
        // A snapshot is only taken when a playable is set and requested; tracking happens
        // regardless.
        if (isPlayableAvailable && takeSnapshot)
            scope.launch(PlaybackDispatchers.background()) {
                positionSnapshotJob(this, isNewPlayable)
            }
    }

    private fun releaseJob(release: Boolean) {
        // On release the stream modifier is dropped and the selected stream is re-applied with
        // forceListen before tracking; syncView runs in either case.
        if (release) {
            streamModifier.release()
            updateStream(selectedStream, forceListen = true)
            trackPlayback()
        }
        syncView()
    }

    private fun pausedStateJob(position: Long, radio: BaseMedia, isNewPlayable: Boolean, duration: Long) {
        view.updatePlayback(
            playbackState = PlaybackState.PAUSED,
            position = position,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = radio,
            isNewPlayable = isNewPlayable,
            duration = duration,
            media = null,
            error = PlaybackError.NONE,
            canPlay = false
        )
    }

    private fun pauseAndReportJob(scope: CoroutineScope, radio: BaseMedia, isNewPlayable: Boolean) {
        // Position and duration are captured before pause() so the paused state reports where
        // playback stopped.
        val position = player.currentPosition
        val duration = player.duration
        player.pause()
        // The paused state is published on the main dispatcher after pause() has already run on
        // the calling thread.
        scope.launch(PlaybackDispatchers.main()) {
            pausedStateJob(position, radio, isNewPlayable, duration)
        }
    }

    private fun connectingStateJob(isNewPlayable: Boolean) {
        view.updatePlayback(
            playbackState = PlaybackState.CONNECTING,
            position = 0,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = currentPlayable,
            isNewPlayable = isNewPlayable,
            duration = 0,
            media = null,
            error = PlaybackError.NONE,
            canPlay = true
        )
    }

    private fun relatedTrackJob(radio: RadioItem) {
        val database = BaseApplication.instance().database
        // Up to 5 related radios from the same country are fetched; unavailable ones are dropped
        // and one is picked at random, and nothing plays if none remain.
        RadioItem.getRelated(database, radio.id, radio.countryId, 5)
            .filterNot { it.isUnavailable }
            .randomOrNull()
            ?.let { it ->
                val action = MediaId.Radio(it.objectId)
                playMedia(action, null, null)
            }
    }

    inner class SuggestedRadioAction(private val radio: RadioItem) : () -> Unit {

        override operator fun invoke() {
            // The suggestion runs later, so it only starts the radio if the user has not switched
            // to another playable since it was created.
            if (currentPlayable == radio) {
                startRadio(radio)
            } else {
                Logger2.log("User already selected another playable, ignoring suggested radio")
            }
        }
    }

    private fun isPlayingJob(): Boolean = player.isPlaying

    private fun loadMediaJob(id: String) {
        // A blank id plays a random item from the first 100 content items instead of looking one
        // up.
        val item = if (id.isBlank()) {
            appContentRepository.getItems(100).random()
        } else appContentRepository.getItem(id)
        // An unknown id yields null and nothing is played.
        item ?: return
        playMedia(MediaId.parse(item.mediaID)!!, null, null)
    }

    private fun playRequestJob(scope: CoroutineScope, isResume: Boolean, radio: BaseMedia, isNewPlayable: Boolean) {
        // A resume may first need a seek to the default position; the CONNECTING state is posted
        // before the seek so the view shows connecting while the player repositions.
        if (isResume && player.shouldSeekToDefaultPosition()) {
            scope.launch(PlaybackDispatchers.main()) {
                connectingOnPlayJob(radio, isNewPlayable)
            }
            player.seekToDefaultPosition()
        }
        // play() runs on both the resume and fresh paths; only a fresh play prepares the stream
        // afterwards, on the io dispatcher.
        player.play()

        scope.launch(PlaybackDispatchers.io()) {
            playAfterSeekJob(isResume, radio)
        }
    }

    private fun connectingOnPlayJob(radio: BaseMedia, isNewPlayable: Boolean) {
        view.updatePlayback(
            playbackState = PlaybackState.CONNECTING,
            position = 0,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = radio,
            isNewPlayable = isNewPlayable,
            duration = 0,
            media = null,
            error = PlaybackError.NONE,
            canPlay = true
        )
    }

    private fun playAfterSeekJob(isResume: Boolean, radio: BaseMedia) {
        if (!isResume) {
            prepareStream(radio)
        }
    }

    private fun updateViewJob(isPlaying: Boolean, isLocalPlayer: Boolean, playWhenReady: Boolean,
                              position: Long, isResume: Boolean, duration: Long, media: MediaDescription) {
        // The view is updated only once metadata has loaded; until then the call does nothing
        // beyond the log.
        val isMetadataLoaded = metadataLoaded.get()
        FirebaseCrashlytics.getInstance()
            .log("will call updateView()   (metadata=$isMetadataLoaded)  isPlaying=$isPlaying  isLocalPlayer=$isLocalPlayer")
        if (isMetadataLoaded) {
            // With playWhenReady set the state shown is CONNECTING, otherwise PLAYING.
            val playbackState = if (playWhenReady) PlaybackState.CONNECTING else PlaybackState.PLAYING
            view.updatePlayback(
                playbackState = playbackState,
                position = position,
                requestID = radioStatisticsRepository.requestId,
                sessionID = radioStatisticsRepository.sessionId,
                radio = currentPlayable,
                isNewPlayable = isResume,
                duration = duration,
                media = media,
                error = PlaybackError.NONE,
                canPlay = autoPlay
            )
        }
    }

    private fun resetPlayerJob() {
        player.reset()
    }
}
