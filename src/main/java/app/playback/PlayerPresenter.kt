/*
 * Drives one PlaybackController for live stations and on-demand episodes and reports every state
 * change to a PlayerView through updatePlayback. A play request resolves the id on the io
 * dispatcher and sets a one-item queue. startRadio then resets the per-play state, follows the
 * station's metadata and shows CONNECTING. prepareStream picks a stream, and updateStream hands
 * its resolved URL to the player. Player callbacks installed in init flow back through syncView
 * and mark the start and end of each play; endPlay turns that span into listening time and stored
 * statistics records. Background results are switched back to the main dispatcher and are dropped
 * once their radio is no longer currentPlayable.
 */
package app.playback

import android.content.SharedPreferences
import android.os.SystemClock
import app.analytics.AnalyticsEvents
import app.audio.AudioFocusManager
import app.audio.UnavailableSoundPlayer
import app.library.selection.FavoritesUseCase
import app.media.MediaRepository
import app.network.connectivity.ConnectivityChecker
import app.tracking.AppUsageTracker
import audio.fade.VolumeFadeController
import hometabs.content.TabContentLoader
import kotlinx.coroutines.runBlocking
import app.database.DatabaseManager
import app.dataprovider.entity.DaoSession
import app.events.BaseMedia
import app.events.MediaStream
import app.events.MetadataWrapper
import app.events.PlaybackWrapper
import app.events.PodcastEpisode
import app.events.RadioItem
import app.events.SongEvent
import app.events.StoredRecord
import metadata.MediaDescription
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import app.media3.MediaId
import app.playback.PlaybackError
import app.playback.PlaybackState
import app.player.remote.PlaybackController
import app.stream.StreamSelector
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.MainScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import appstate.AppInfo
import request.MasterRequests
import request.MetadataResult
import playerlisteners.PlaybackEventListener
import stream.StreamUrlTransformer

/**
 * The presenter keeps its state in the fields below, and every updatePlayback call it makes passes
 * the view the repository's requestId and sessionId. mediaResolver may return null or throw;
 * playMedia turns either case into PLAYABLE_LOAD_ERROR.
 */
internal class PlayerPresenter(
    private val view: PlayerView,
    private val queueManager: QueueManager,
    private val mediaResolver: (MediaId) -> BaseMedia?,
    equalizerHolder: MediaRepository,
    localRemotePlayer: PlaybackController,
    private val streamSelector: StreamSelector,
    private val connectivityChecker: ConnectivityChecker,
    private val crashReporter: CrashReporter,
    private val audioFocusManager: AudioFocusManager,
    private val favoritesUseCase: FavoritesUseCase,
    private val unavailableSoundPlayer: UnavailableSoundPlayer,
    appUsageTracker: AppUsageTracker,
    private val updatePlayTimeUseCase: UpdatePlayTimeUseCase,
    private val radioStatisticsRepository: RadioStatisticsRepository,
    private val streamUrlResolver: StreamUrlTransformer,
    private val analyticsManager: AnalyticsEvents,
    private val volumeFadeController: VolumeFadeController,
    private val tabContentLoader: TabContentLoader,
    private val preferences: SharedPreferences,
) {

    /**
     * The init block assigns this controller's listener, so its callbacks reach this presenter.
     */
    private val player: PlaybackController = localRemotePlayer
    /**
     * MainScope runs on the main dispatcher with a supervisor job, so launches without a
     * dispatcher run on main and one failed child does not cancel the others.
     */
    private val scope = MainScope()
    /**
     * Opened on first use, which is usually inside an io coroutine; the default synchronized lazy
     * gives concurrent first readers the same session.
     */
    private val database: DaoSession by lazy { DatabaseManager.getDaoSession(view.getApplicationContext()) }
    /**
     * Gates updateViewJob. It stays false for a station until the first metadata result arrives,
     * is true at once for on-demand items and is cleared by stop.
     */
    private val metadataLoaded = AtomicBoolean(false)
    /**
     * checkNewPlayable compares these two fields with equals, and trackPlayback copies the first
     * into the second after a publish.
     */
    private var currentPlayable: BaseMedia? = null
    private var lastPublishedPlayable: BaseMedia? = null
    /**
     * Null until prepareStream delivers a stream, and again after stop. startPlayback treats a
     * non-null value as a resume, and syncView publishes nothing while it is null and the player
     * is idle.
     */
    private var selectedStream: MediaStream? = null
    private var media: MediaDescription? = null
    /**
     * Whether the user wants sound: updateStream starts the player only when this is set or
     * forceListen is passed, and several states pass it on as canPlay.
     */
    private var autoPlay = false
    private var buffering = false
    private var metadataSubscription: Disposable? = null
    /**
     * elapsedRealtime in milliseconds at the start of the current play, with 0 meaning no play is
     * under way; a start at 10_000 and an end at 70_000 add 60_000 ms of play time.
     */
    private var playingSince = 0L
    // The play under way as the statistics upload records it, its source (the statistics extra
    // of the request) and the last now-playing track with a song.
    private var playRecord: PlaybackWrapper? = null
    private var playSource: String? = null
    private var track: MetadataResult? = null
    /**
     * getItems blocks its thread with runBlocking, so it is only called from loadMediaJob on the
     * io dispatcher. getItem returns null for an id that MediaId.parse rejects.
     */
    private val appContentRepository = object {
        fun getItems(count: Int): List<BaseMedia> =
            runBlocking { tabContentLoader.loadRegionalTop(count) }.filterIsInstance<BaseMedia>()
        fun getItem(id: String): BaseMedia? = MediaId.parse(id)?.let(mediaResolver)
    }

    init {
        player.listener = object : PlaybackEventListener {
            override fun onReady() = syncView()
            override fun onError(playerTag: String, playerEvent: Int, status: Int) {
                Logger.log("Player error $playerTag $playerEvent $status")
                // blockingGet waits on the calling thread; if the check throws, the device is
                // assumed connected, so only a definite false reports NETWORK_UNREACHABLE.
                val connected = runCatching { connectivityChecker.currentSetting().blockingGet() }.getOrDefault(true)
                publishError(if (connected) PlaybackError.PLAYABLE_LOAD_ERROR else PlaybackError.NETWORK_UNREACHABLE)
            }
            override fun onBufferingChanged(buffering: Boolean) {
                this@PlayerPresenter.buffering = buffering
                syncView()
            }
            override fun onPlayingChanged(isPlaying: Boolean) {
                // A play starts here only when none is under way. Episodes report a podcast start,
                // while stations report the station and open a PlaybackWrapper keyed by the
                // selected stream's id, or -1 without one.
                if (isPlaying) {
                    // Already playing: a seek to the live edge is no new start.
                    if (playingSince == 0L) {
                        playingSince = SystemClock.elapsedRealtime()
                        view.onPlayableStartSuccess()
                        val playable = currentPlayable
                        playable?.ensureUpdatedDate()
                        if (playable?.isOnDemand == true) analyticsManager.onPodcastPlayStartSuccess()
                        else {
                            analyticsManager.onRadioPlayStartSuccess()
                            playable?.let { analyticsManager.onStationPlayed(it.objectId) }
                            playRecord = PlaybackWrapper(selectedStream?.streamId ?: -1L).apply { metadataStartDate = track?.date }
                        }
                    }
                } else endPlay(actionTaken = true)
                syncView()
            }
            override fun onCompletion() {
                // The natural end of the media closes the play without actionTaken, so the song is
                // stored as not ended by the user.
                endPlay(actionTaken = false)
                syncView()
            }
            // A preparation ends with the first READY: for a first play (and a play after a seek to
            // the live edge) this is where playing starts.
            override fun onPrepared() = onPlayingChanged(player.isPlaying)
        }
    }

    /**
     * Follows the now-playing metadata of a station (the metadata API and the stream's ICY titles
     * looked up as tracks); the view shows the station once the first result is in. The API is
     * asked only with a device token, signed with the app codename set on AppInfo.
     */
    private fun subscribeMetadata(radio: BaseMedia) {
        // Only one metadata subscription lives at a time, so results of a previous station stop
        // arriving.
        metadataSubscription?.dispose()
        // A missing country code is sent as an empty string, while a missing device token is
        // passed on as null.
        val countryCode = preferences.getString(KEY_COUNTRY_CODE, null) ?: ""
        val deviceToken = preferences.getString(KEY_DEVICE_TOKEN, null)
        // The request runs on the io scheduler and results arrive on the main thread. An error is
        // sent to crashReporter and ends the subscription, so the station gets no more updates
        // until it is subscribed again.
        metadataSubscription = MasterRequests.fetchMaster(player, radio.objectId, countryCode, deviceToken, AppInfo.appCodename)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onMetadata(radio, result as MetadataResult) }, { crashReporter.logError(it as Throwable) })
    }

    private fun onMetadata(radio: BaseMedia, result: MetadataResult) {
        // Drops late results for a station the user has already left.
        if (currentPlayable != radio) return
        // A new, non-empty track name first stores the previous track through recordSong. For
        // example, with track "A" and a result "B", A is stored and B becomes the track, while a
        // repeated "B" only refreshes the view.
        if (!result.trackName.isNullOrEmpty() && result.trackName != track?.trackName) {
            recordSong(radio, actionTaken = false)
            track = result
            // Keeps the start date of the first song seen in this play. A record that already has
            // metadata is left unchanged.
            playRecord?.let { if (!it.hasMetadata) it.metadataStartDate = result.date }
        }
        // The subtitle is the song line (track, then " - " and the artist when known); none without a track.
        val song = if (result.trackName.isNullOrEmpty()) null
            else if (result.artist.isNullOrEmpty()) result.trackName else "${result.trackName} - ${result.artist}"
        // Artwork falls back to the station image and the title to the station title. For track
        // "Song" by "Band" the subtitle is "Song - Band"; without an artist it is "Song".
        media = MediaDescription(result.artworkUrl ?: radio.imageURL, result.artist, song,
            result.trackName ?: radio.title)
        // From here updateViewJob may publish PLAYING or CONNECTING for the station.
        metadataLoaded.set(true)
        syncView()
    }

    /** Resolves the id and plays it; the playables of [parentNode] are not known here, so the queue is the playable alone. */
    fun playMedia(mediaId: MediaId, statistics: String?, parentNode: Any?) {
        Logger.log("playMedia($mediaId, $statistics, $parentNode)")
        scope.launch(PlaybackDispatchers.io()) {
            // A throwing resolver is logged and treated like an unknown id.
            val playable = runCatching { mediaResolver(mediaId) }.onFailure { crashReporter.logError(it) }.getOrNull()
            // The state changes below run on the main dispatcher, where the player callbacks and
            // metadata results also arrive.
            launch(PlaybackDispatchers.main()) {
                if (playable == null) publishError(PlaybackError.PLAYABLE_LOAD_ERROR) else {
                    queueManager.setQueue(listOf(playable), playable)
                    playSource = statistics
                    startRadio(playable)
                }
            }
        }
    }

    /** Resumes the current playable, or starts it again once stopped. */
    fun startPlayback() {
        val radio = currentPlayable ?: return
        // A stream already selected means the player holds this item and only needs play.
        // Otherwise playAfterSeekJob selects a stream again.
        val isResume = selectedStream != null
        autoPlay = true
        audioFocusManager.requestFocus()
        playRequestJob(scope, isResume, radio, checkNewPlayable(radio))
    }

    /** Pauses the current playable. */
    fun playCurrentPlayable() {
        // Despite its name, this pauses. Clearing autoPlay stops a stream that arrives later from
        // starting playback.
        val radio = currentPlayable ?: return
        autoPlay = false
        pauseAndReportJob(scope, radio, checkNewPlayable(radio))
    }

    /** Stops playback and shows the stopped state. */
    fun startPlaybackSession() = stop()

    fun stop() {
        // The play is closed first, while currentPlayable and playingSince still describe it.
        // currentPlayable is kept so startPlayback can start it again.
        endPlay(actionTaken = true)
        autoPlay = false
        audioFocusManager.abandonFocus()
        metadataSubscription?.dispose()
        player.stop()
        // With no stream selected and the player stopped, later syncView calls publish nothing
        // until a new stream is chosen.
        selectedStream = null
        metadataLoaded.set(false)
        view.updatePlayback(
            playbackState = PlaybackState.STOPPED,
            position = 0,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = currentPlayable,
            isNewPlayable = false,
            duration = 0,
            media = null,
            error = PlaybackError.NONE,
            canPlay = false
        )
    }

    fun playNext() {
        // At the end of the queue next returns null and the current play goes on unchanged.
        queueManager.next()?.let { startRadio(it) }
    }

    fun playPrevious() {
        queueManager.previous()?.let { startRadio(it) }
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
        // Publishes the new position at once instead of waiting for a player callback.
        syncView()
    }

    /** Records a change of the media volume (0..1) as a volume event. */
    fun setVolumeDucked(volume: Float, fromSystem: Boolean) {
        Logger.log("setVolumeDucked($volume, fromSystem=$fromSystem)")
        // The fade runs in a coroutine on the main scope, so this call returns before the volume
        // reaches its target.
        scope.launch { volumeFadeController.fadeToVolume(volume) }
    }

    /** Adds the current playable to the favorites, or removes it (the session's heart rating). */
    fun applyUserVolume(isFavorite: Boolean) {
        val playable = currentPlayable ?: return
        // Does nothing when nothing is loaded; the favorites write runs on io.
        scope.launch(PlaybackDispatchers.io()) { favoritesUseCase.setSelected(playable, isFavorite) }
    }

    /** Plays the item a search names; an empty query plays any item. */
    fun onSearchQuery(query: String) {
        scope.launch(PlaybackDispatchers.io()) { loadMediaJob(query) }
    }

    /** Applies the equalizer preset chosen in the settings. */
    fun setPlaybackRate(preset: Short) {
        player.setMode(preset)
    }

    private fun startRadio(radio: BaseMedia) {
        // Computed before currentPlayable changes, so it is true whenever the new item differs
        // from the last one published.
        val isNewPlayable = checkNewPlayable(radio)
        // Must run before track and currentPlayable are replaced, so the previous play and its
        // song are stored under the old playable.
        endPlay(actionTaken = true)
        track = null
        currentPlayable = radio
        radio.ensureAddedDate()
        scope.launch(PlaybackDispatchers.io()) { favoritesUseCase.addSelectable(radio) }
        selectedStream = null
        media = null
        // On-demand items have no metadata stream, so their view updates are allowed at once.
        metadataLoaded.set(radio.isOnDemand)
        if (!radio.isOnDemand) subscribeMetadata(radio)
        autoPlay = true
        audioFocusManager.requestFocus()
        // These repository fields take the queue's hasPrevious and hasNext, and each later
        // updatePlayback passes them to the view.
        radioStatisticsRepository.requestId = queueManager.hasPrevious()
        radioStatisticsRepository.sessionId = queueManager.hasNext()
        connectingStateJob(isNewPlayable)
        // Stream selection may read playlists, so it runs off the main thread.
        scope.launch(PlaybackDispatchers.io()) { prepareStream(radio) }
    }

    /** Selects the playable's stream (reading pls/m3u playlists) and hands it to the player. */
    private fun prepareStream(radio: BaseMedia) {
        // Runs on the caller's thread, which is io for both callers.
        val stream = streamSelector.select(radio.streams)
        scope.launch(PlaybackDispatchers.main()) {
            // Drops a stream chosen for a playable the user has since left.
            if (currentPlayable != radio) return@launch
            if (stream == null) {
                publishError(PlaybackError.PLAYABLE_UNAVAIALBLE)
                return@launch
            }
            updateStream(stream, forceListen = false)
        }
    }

    private fun updateStream(stream: MediaStream?, forceListen: Boolean) {
        // The stream is kept even when playback does not start, so a later resume or releaseJob
        // can use it.
        selectedStream = stream
        val radio = currentPlayable ?: return
        stream ?: return
        if (!forceListen && !autoPlay) return
        // The stream URL passes through streamUrlResolver before the player gets it, together with
        // the title and the subtitle computed with null.
        val url = streamUrlResolver.resolve(stream.url.url)
        player.playItem(PlaybackController.PlaybackItem(url, radio.title, radio.getSubTitle(null), null))
    }

    /**
     * Ends the play under way, if one is: adds its time to the listening time and stores it for the
     * statistics upload (an episode's time played; a station's play with its now-playing song).
     */
    private fun endPlay(actionTaken: Boolean) {
        // Returns at once when no play is under way, so the many callers may call this again
        // safely.
        if (playingSince == 0L) return
        val playedMs = SystemClock.elapsedRealtime() - playingSince
        // Cleared before anything else, so a nested or repeated call adds no time twice.
        playingSince = 0
        updatePlayTimeUseCase.addPlayTime(playedMs)
        val playable = currentPlayable ?: return
        val record = playRecord
        val song = track
        val source = playSource
        playRecord = null
        // A station's current song is stored with the same actionTaken as the play.
        if (playable !is PodcastEpisode) recordSong(playable, actionTaken)
        // A song left by an action is stored once; after a resume the station's next song counts.
        if (actionTaken) track = null
        // Episodes store the time played. Station plays store their record with the song's name
        // and artist when metadata was seen, or a placeholder otherwise, and nothing is written
        // without a record.
        scope.launch(PlaybackDispatchers.io()) {
            if (playable is PodcastEpisode) StoredRecord.insertTimedEpisode(playable, database, playedMs)
            else if (record?.hasMetadata == true) MetadataWrapper.insertMetadata(record, database, song?.trackName, song?.artist, source)
            else if (record != null) MetadataWrapper.insertPlaceholder(record, database, source)
        }
    }

    /** Stores the song a station was playing while it is left: by a user's action, or as the next song starts. */
    private fun recordSong(radio: BaseMedia, actionTaken: Boolean) {
        // Nothing is stored without a track, and a track without a metadata string is stored with
        // an empty one.
        val song = track ?: return
        scope.launch(PlaybackDispatchers.io()) {
            SongEvent.insertEvent(database, radio.objectId, song.trackId, song.metadata ?: "", actionTaken, false, song.date)
        }
    }

    /**
     * Uses BaseMedia equality, so a null playable is new whenever something was published before.
     */
    private fun checkNewPlayable(playable: BaseMedia?): Boolean = playable != lastPublishedPlayable

    private fun trackPlayback() {
        lastPublishedPlayable = currentPlayable
    }

    /**
     * Reads the presenter's currentPlayable rather than the controller: it is true only for a
     * loaded live item and false when nothing is loaded.
     */
    private fun PlaybackController.shouldSeekToDefaultPosition(): Boolean = currentPlayable?.isOnDemand == false

    private fun publishIdleStateAt(position: Long, isNewPlayable: Boolean, duration: Long) {
        view.updatePlayback(
            playbackState = PlaybackState.IDLE,
            position = position,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = currentPlayable,
            isNewPlayable = isNewPlayable,
            duration = duration,
            media = media,
            error = PlaybackError.NONE,
            canPlay = autoPlay
        )
    }

    private fun publishError(error: PlaybackError) {
        // Closes any play under way without actionTaken before reporting the error.
        endPlay(actionTaken = false)
        // An episode that never started playing is stored as a failed play.
        (currentPlayable as? PodcastEpisode)?.takeIf { it.updatedDate == null }
            ?.let { scope.launch(PlaybackDispatchers.io()) { StoredRecord.insertEpisode(it, database) } }
        // Clearing autoPlay keeps a stream that arrives later from starting playback behind the
        // error.
        autoPlay = false
        view.updatePlayback(
            playbackState = PlaybackState.ERROR,
            position = 0,
            requestID = radioStatisticsRepository.requestId,
            sessionID = radioStatisticsRepository.sessionId,
            radio = currentPlayable,
            isNewPlayable = checkNewPlayable(currentPlayable),
            duration = 0,
            media = null,
            error = error,
            canPlay = false
        )
    }

    /** Publishes the player's current state: playing, connecting while it buffers, or paused. */
    private fun syncView() {
        val radio = currentPlayable ?: return
        val isNewPlayable = checkNewPlayable(radio)
        // When the player is playing, or playback is wanted and a stream is set, the state goes to
        // updateViewJob, where buffering or not yet playing shows CONNECTING. For example,
        // autoPlay set, a stream selected and the player idle give CONNECTING.
        if (player.isPlaying || (autoPlay && selectedStream != null)) {
            updateViewJob(player.isPlaying, player.isLocalPlayback(), buffering || !player.isPlaying,
                player.currentPosition, isNewPlayable, player.duration, media ?: MediaDescription(radio.imageURL, null, radio.getSubTitle(null), radio.title))
        } else if (selectedStream != null) {
            pausedStateJob(player.currentPosition, radio, isNewPlayable, player.duration)
        }
        // Marks the item published, so the next publish reports isNewPlayable false.
        trackPlayback()
    }


    private fun positionSnapshotJob(scope: CoroutineScope, isNewPlayable: Boolean) {
        // Position and duration are read on the calling thread, and only the publish moves to
        // main.
        val position = player.currentPosition
        val duration = player.duration
        scope.launch(PlaybackDispatchers.main()) { publishIdleStateAt(position, isNewPlayable, duration) }
    }

    private fun playbackStateJob(scope: CoroutineScope, trackEvent: Boolean, takeSnapshot: Boolean) {
        val isPlayableAvailable = currentPlayable != null
        // Read before trackPlayback may mark the playable as published, so the snapshot still
        // reports it as new.
        val isNewPlayable = checkNewPlayable(currentPlayable)
        if (trackEvent) trackPlayback()
        if (isPlayableAvailable && takeSnapshot)
            scope.launch(PlaybackDispatchers.background()) {
                positionSnapshotJob(this, isNewPlayable)
            }
    }

    private fun releaseJob(release: Boolean) {
        // On release the sound player is released and the selected stream is re-applied with
        // forceListen before tracking; syncView runs in either case.
        if (release) {
            unavailableSoundPlayer.release()
            // forceListen starts the kept stream even when autoPlay is cleared.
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
        // Position is read before pause so the paused state shows where playback stopped.
        val position = player.currentPosition
        val duration = player.duration
        player.pause()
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
        // The query runs on the calling thread. It picks one random available station among up to
        // five similar ones in the same country, and plays nothing when none is left.
        RadioItem.getSimilarRadios(database, radio.id, radio.countryId, 5)
            .filterNot { it.isUnavailable }
            .randomOrNull()
            ?.let { it ->
                val action = MediaId.RadioId(it.objectId)
                playMedia(action, null, null)
            }
    }

    /**
     * Called later, for example from a prompt, and restarts the radio only if it is still the
     * current playable.
     */
    inner class SuggestedRadioAction(private val radio: RadioItem) : () -> Unit {

        override operator fun invoke() {
            if (currentPlayable == radio) {
                startRadio(radio)
            } else {
                Logger.log("User already selected another playable, ignoring suggested radio")
            }
        }
    }

    private fun isPlayingJob(): Boolean = player.isPlaying

    private fun loadMediaJob(id: String) {
        val item = if (id.isBlank()) {
            // A blank id picks a random item among up to 100 regional top items; a missing item
            // ends the search quietly.
            appContentRepository.getItems(100).randomOrNull()
        } else appContentRepository.getItem(id)
        item ?: return
        playMedia(MediaId.parse(item.mediaID)!!, null, null)
    }

    private fun playRequestJob(scope: CoroutineScope, isResume: Boolean, radio: BaseMedia, isNewPlayable: Boolean) {
        // Resuming a live station seeks to the live edge and shows CONNECTING, since the buffered
        // position is out of date; on-demand items resume where they paused.
        if (isResume && player.shouldSeekToDefaultPosition()) {
            scope.launch(PlaybackDispatchers.main()) {
                connectingOnPlayJob(radio, isNewPlayable)
            }
            player.seekToDefaultPosition()
        }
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
        // Without a stream the player has nothing to play, so a fresh stream is selected.
        if (!isResume) {
            prepareStream(radio)
        }
    }

    private fun updateViewJob(isPlaying: Boolean, isLocalPlayer: Boolean, playWhenReady: Boolean,
                              position: Long, isResume: Boolean, duration: Long, media: MediaDescription) {
        val isMetadataLoaded = metadataLoaded.get()
        FirebaseCrashlytics.getInstance()
            .log("will call updateView()   (metadata=$isMetadataLoaded)  isPlaying=$isPlaying  isLocalPlayer=$isLocalPlayer")
        // Nothing is published until metadata is loaded, so a station stays in the CONNECTING
        // state from startRadio until its first metadata result.
        if (isMetadataLoaded) {
            // This flag holds buffering or not playing, so it selects CONNECTING; otherwise the
            // state is PLAYING.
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

    private companion object {
        // The keys UserPrefs keeps the country code and device token under, in these preferences.
        const val KEY_COUNTRY_CODE = "user_prefs.country_code"
        const val KEY_DEVICE_TOKEN = "user_prefs.device_token"
    }
}
