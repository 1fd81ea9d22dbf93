/*
 * Runs the app's audio playback behind a MediaSessionCompat, so system controllers, the
 * notification and browsing clients all talk to one session while a PlayerPresenter does the
 * actual playing. Control flows in through MediaSessionCallback and onStartCommand and is
 * forwarded to the presenter; the presenter reports back through updatePlayback, which rebuilds
 * the session's playback state and metadata, then drives the foreground notification and shows any
 * error toast. Browse and search requests are answered from a MediaTree on IO coroutines in the
 * service scope. onCreate must build the session before the notification helper and player, and it
 * publishes the token last; onDestroy cancels the scope, releases the session, and clears the tree
 * and validator.
 */
package com.garlano.ituner.media.service2

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager
import app.application.BaseApplication
import app.audio.AudioFocusManager
import app.audio.UnavailableSoundPlayer
import app.audio.VolumeObserver
import app.events.BaseMedia
import app.events.RadioItem
import logging.Logger
import app.media.ContentRepository
import app.media.MediaRepository
import app.media.MediaResolver
import app.media.PodcastCache
import app.media.UserContent
import app.notification.MediaNotificationBuilder
import app.notification.MediaNotificationHelper
import app.playback.ClientValidator
import app.playback.CrashReporter
import app.playback.PlaybackError
import app.playback.PlaybackErrorMapper
import app.playback.PlaybackState
import app.playback.PlaybackStateMapper
import app.playback.PlayerPresenter
import app.playback.PlayerView
import app.playback.QueueManager
import app.playback.RadioStatisticsRepository
import app.playback.UpdatePlayTimeUseCase
import app.player.remote.LocalRemotePlayer
import app.resources.StringResources.EQUALIZER_PRESET
import app.resources.StringResources.SETTING_PLAY_ALARM_LAST
import app.resources.StringResources.UNABLE_TO_LOAD_STATION
import app.resources.StringResources.UNABLE_TO_PLAY_STATION
import app.resources.StringResources.YOU_ARE_NOT_CONNECTED_TO_THE_INTERNET
import app.resources.XmlResources.CLIENT_WHITELIST
import app.settings.AppHelpers
import util.ReceiverRegistry
import app.util.getStringSetting
import app.location2.LocationHelper
import location.LocationProvider
import app.network.connectivity.ConnectivityChecker
import app.library.selection.FavoritesUseCase
import audio.fade.VolumeFadeController
import com.garlano.ituner.utils.SleepTimerManager
import app.preference.dialog.UserPrefs
import com.google.firebase.crashlytics.FirebaseCrashlytics
import hometabs.content.DefaultRadioProvider
import hometabs.content.TabContentLoader
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import metadata.MediaDescription
import app.media3.MediaId
import metadata.MediaMetadataMapper
import mediabrowser.MediaTree
import search.SearchRepository
import app.stream.StreamSelector
import stream.StreamUrlResolver
import stream.StreamUrlTransformer
import stream.PassThroughUrlResolver
import app.stream.StreamParser

class MediaService2 : MediaBrowserServiceCompat(), PlayerView {

    /**
     * Created by setupMediaSession and kept inactive until onCreate has wired everything else. It
     * is released in onDestroy, so no session call may run after that.
     */
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Reused on every updatePlayback call. Actions, state and error message are all overwritten
     * before each build, so nothing from a previous update leaks into the next state.
     */
    private lateinit var playbackStateBuilder: PlaybackStateCompat.Builder
    /**
     * The same builder instance is handed to MediaMetadataMapper.populateMetadata on every update
     * that has a playable.
     */
    private lateinit var mediaMetadataBuilder: MediaMetadataCompat.Builder

    /**
     * Uses a SupervisorJob, so one failed browse or search coroutine does not cancel the others.
     * Main.immediate runs launched work at once when already on the main thread. The scope is
     * created in onCreate and cancelled in onDestroy.
     */
    private lateinit var mediaServiceScope: CoroutineScope

    private lateinit var notificationController: MediaNotificationHelper

    /**
     * Non-null only between onCreate and onDestroy. onLoadChildren and onSearch check it before
     * launching work.
     */
    private var browser: MediaTree? = null
    /**
     * onGetRoot dereferences this with !!, so it must be assigned (in onCreate) before any client
     * connects.
     */
    private var clientValidator: ClientValidator? = null
    private var volumeObserver: VolumeObserver? = null

    /**
     * Assigned once in initPlayer. The session callbacks mostly use safe calls, but onSetRating
     * and onDestroy assume it is set.
     */
    private var player: PlayerPresenter? = null
    /**
     * The parent id of the most recent onLoadChildren call. It is written from an IO coroutine and
     * read in onPlayFromMediaId, so a play request carries the node of the last listing, or null
     * if nothing was browsed yet.
     */
    private var currentParentId: String? = null

    private val repositoryLazy = lazy { LocationProvider }
    private val equalizerPresetsLazy = lazy { UserContent() }
    /**
     * One MediaRepository is shared by the media tree and the presenter (through equalizerHolder).
     * It combines a ContentRepository over LocationProvider with the shared UserContent store.
     */
    private val equalizerLazy = lazy {
        MediaRepository(
            ContentRepository(playableRepository),
            getEqualizerPresetsStore()
        )
    }

    /**
     * Chooses the stream URL transformer that is passed to the presenter. StreamUrlResolver is
     * used only when the package name equals one fixed id (ignoring case); every other package
     * gets PassThroughUrlResolver.
     */
    private fun createPresetStore(): StreamUrlTransformer = if (packageName.equals(
            "com.tordato.radios.pe",
            ignoreCase = true
        )
    ) {
        StreamUrlResolver(application)
    } else {
        PassThroughUrlResolver()
    }

    private fun setupMediaSession() {
        // Create the PendingIntent used by system controllers to open UI.
        val sessionActivityPendingIntent = createContentIntent()

        // Create a MediaSessionCompat.
        mediaSession = MediaSessionCompat(this, "MediaService2").apply {

            // Stays inactive here; onCreate activates the session only after the token is
            // published and the player exists.
            isActive = false

            // Enable callbacks to handle media controls.
            setCallback(
                MediaSessionCallback()
            )

            // Create a PlaybackStateCompat.Builder to set the available playback actions.
            playbackStateBuilder = PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, -1L, 0.0f)
                .setActions(buildActions(PlaybackStateCompat.STATE_NONE, hasPrevious = false, hasNext = false))

            // Create builder to support future metadata changes
            mediaMetadataBuilder = MediaMetadataCompat.Builder()

            // Initial state
            setPlaybackState(playbackStateBuilder.build())

            // These standard extras ask controllers to keep the previous and next button slots
            // even when the skip actions are absent. The control layout then does not shift as
            // buildActions adds or drops skipping.
            setExtras(
                Bundle(2).apply {
                    putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true)
                    putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
                }
            )

            // Set SessionActivity pending intent
            setSessionActivity(sessionActivityPendingIntent)
        }
    }

    /**
     * Needs the session token, so it must run after setupMediaSession. The helper keeps the
     * wasInForeground flag that updateNotification reads.
     */
    private fun initNotificationManager(token: MediaSessionCompat.Token) {
        val notificationBuilder = MediaNotificationBuilder(this, token)
        notificationController = MediaNotificationHelper(this, notificationBuilder)
    }

    /**
     * Builds the presenter with this service as its PlayerView, so every state change it makes
     * comes back through updatePlayback.
     */
    private fun initPlayer() {
        val app = BaseApplication.getActiveInstance()

        val appUsageTracker = app.appUsageTracker
        val analyticsManager = app.analyticsManager

        player = PlayerPresenter(
            this,
            queueManager = QueueManager(),
            mediaResolver = MediaResolver()::getMediaItem,
            equalizerHolder = equalizerHolder,
            localRemotePlayer = LocalRemotePlayer.create(this).apply {
                // The stored preset is applied to the fresh player. A failure here, such as a
                // stored value that does not parse as a Short, is only logged, and the player is
                // still used without it.
                try {
                    clearLocal()
                    setMode(readEqualizerPreset())
                } catch (e: Throwable) {
                    Logger.error(e, "Error initializing equalizer")
                }
            },
            streamSelector = StreamSelector(StreamParser()),
            connectivityChecker = ConnectivityChecker(this),
            crashReporter = CrashReporter,
            audioFocusManager = AudioFocusManager(this),
            favoritesUseCase = FavoritesUseCase(
                userContentRepository = getEqualizerPresetsStore(),
                podcastsRepository = PodcastCache,
                analyticsManager = analyticsManager
            ),
            unavailableSoundPlayer = UnavailableSoundPlayer(this),
            appUsageTracker = appUsageTracker,
            updatePlayTimeUseCase = UpdatePlayTimeUseCase(appUsageTracker, analyticsManager),
            radioStatisticsRepository = RadioStatisticsRepository(),
            streamUrlResolver = createPresetStore(),
            analyticsManager = analyticsManager,
            volumeFadeController = VolumeFadeController(CrashReporter),
            tabContentLoader = TabContentLoader(app.homeTabsRepository, ContentRepository(LocationProvider)),
            preferences = PreferenceManager.getDefaultSharedPreferences(app)
        )
    }

    /**
     * Resolves the shared lazy MediaRepository on first access.
     */
    private val equalizerHolder: MediaRepository get() = equalizerLazy.value

    /**
     * Parses the stored preset as a Short; with the fallback "-1" the result is -1. A non-numeric
     * stored value throws NumberFormatException to the caller.
     */
    private fun readEqualizerPreset(): Short {
        return getStringSetting(this, EQUALIZER_PRESET, "-1").toShort()
    }

    /**
     * Maps each error to the user-facing text for the state's error message and the toast. NONE
     * yields null, so neither a message nor a toast appears. Geolocation and unavailable errors
     * share one text.
     */
    private fun getErrorMessage(playbackError: PlaybackError) = when (playbackError) {
        PlaybackError.NONE -> null
        PlaybackError.GEOLOCATION_INVALID,
        PlaybackError.PLAYABLE_UNAVAIALBLE -> getString(UNABLE_TO_PLAY_STATION)
        PlaybackError.NETWORK_UNREACHABLE -> getString(YOU_ARE_NOT_CONNECTED_TO_THE_INTERNET)
        PlaybackError.PLAYABLE_LOAD_ERROR -> getString(UNABLE_TO_LOAD_STATION)
    }

    private val playableRepository get() = repositoryLazy.value

    /**
     * Returns null when the package has no launch activity, and the session then has no session
     * activity. An explicit mutability flag is required when targeting Android 12 or later.
     */
    private fun createContentIntent(): PendingIntent? {
        val pm: PackageManager? = packageManager
        val launchIntent = pm?.getLaunchIntentForPackage(packageName)
        return launchIntent?.let {
            PendingIntent.getActivity(
                this,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    // Media-id and search playback are always offered; transport actions depend on the state.
    private fun buildActions(
        stateCompat: Int,
        hasPrevious: Boolean,
        hasNext: Boolean,
    ): Long {
        // Example: hasPrevious = true and hasNext = false give PLAY_FROM_MEDIA_ID |
        // PLAY_FROM_SEARCH | SKIP_TO_PREVIOUS before the state-dependent actions are added.
        var actions =
            (PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH).let { resultActions ->
                if (hasPrevious) {
                    resultActions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                } else {
                    resultActions
                }
            }.let { resultActions ->
                if (hasNext) {
                    resultActions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                } else {
                    resultActions
                }
            }

        // Continuing the example with STATE_PLAYING adds PAUSE, STOP and SEEK_TO. STATE_NONE adds
        // nothing, and STATE_STOPPED adds only PLAY.
        actions = when (stateCompat) {
            PlaybackStateCompat.STATE_NONE -> actions
            PlaybackStateCompat.STATE_STOPPED -> actions or PlaybackStateCompat.ACTION_PLAY
            PlaybackStateCompat.STATE_PAUSED -> actions or
                PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_STOP
            PlaybackStateCompat.STATE_PLAYING -> actions or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SEEK_TO
            // Buffering and connecting offer pause and stop but not play. Any state not listed,
            // such as STATE_ERROR, falls to the else branch and gets stop, pause and play.
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_CONNECTING,
            -> actions or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP
            else -> actions or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY
        }

        return actions
    }

    private fun getEqualizerPresetsStore(): UserContent {
        return equalizerPresetsLazy.value
    }

    /**
     * Handles the alarm command. A stored "0" means no station is remembered and picks the default
     * radio; otherwise the id is parsed with toLong and looked up in the database, with the
     * default radio as fallback. A null result starts nothing, and playback starts with no
     * statistics and no browse node.
     */
    private fun restorePlayback() {
        val playableId = getStringSetting(application, SETTING_PLAY_ALARM_LAST, "0")

        val radioToPlay = if (playableId == "0") {
            DefaultRadioProvider.defaultRadio
        } else {
            RadioItem.findRadioById(BaseApplication.getActiveInstance().database, playableId.toLong())
                ?: DefaultRadioProvider.defaultRadio
        }

        radioToPlay?.let { player?.playMedia(MediaId.RadioId(radioToPlay.objectId), null, null) }
    }

    /**
     * Looper.myLooper()!! requires a calling thread with a looper; onCreate runs on the main
     * thread. Each volume change is forwarded with its fromSystem flag to setVolumeDucked.
     */
    private fun registerVolumeObserver() {
        volumeObserver = VolumeObserver(
            handler = Handler(Looper.myLooper()!!),
            application = application
        ) { volume: Float, fromSystem: Boolean ->
            player?.setVolumeDucked(volume, fromSystem)
        }

        // Passing true for descendants means changes under any Settings.System sub-URI trigger the
        // observer too.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
    }

    /**
     * Cancels the sleep timer. It runs whenever the notification is torn down for STOPPED or for a
     * missing playable, and again in onDestroy.
     */
    private fun applySettings() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        SleepTimerManager.cancelSleepTimer(this, sp)
    }

    /**
     * Read and cleared in one step by updateNotification. While it is true, it suppresses one
     * startup-task run.
     */
    private val notifyPending = AtomicBoolean(false)

    /**
     * Reacts only to the preset-changed action. It rereads the stored preset and passes it as a
     * Short to setPlaybackRate, and does nothing until the player exists.
     */
    private val equalizerPresetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return
            if (intent.action != PREF_EQUALIZER_PRESET_CHANGED) return
            val equalizerPreset =
                getStringSetting(context, EQUALIZER_PRESET, "")
            player?.setPlaybackRate(equalizerPreset.toShort())
        }
    }

    /**
     * Registered at the end of onCreate, after the player exists, and removed in onDestroy.
     */
    private fun registerPresetReceiver() {
        ReceiverRegistry.register(this, equalizerPresetReceiver, PREF_EQUALIZER_PRESET_CHANGED)
    }

    /**
     * Clearing the field makes a repeated call a no-op.
     */
    private fun unregisterVolumeObserver() {
        volumeObserver?.let { contentResolver.unregisterContentObserver(it) }
        volumeObserver = null
    }

    private fun unregisterPresetReceiver() {
        ReceiverRegistry.unregister(this, equalizerPresetReceiver)
    }

    /**
     * Metadata is set before the state, so a controller reacting to the new state already sees the
     * matching item.
     */
    private fun updateMediaSession(newState: PlaybackStateCompat, metadata: MediaMetadataCompat?) {
        mediaSession.apply {
            // Update the media session description
            setMetadata(metadata)

            // The following call is required for system controllers & other apps to update their state
            setPlaybackState(newState)
        }
    }

    /**
     * With a playable, CONNECTING and PLAYING always promote the service to the foreground. PAUSED
     * promotes only when the presenter asks for foreground, and IDLE and ERROR only refresh the
     * notification. STOPPED, or a null playable, removes the notification and cancels the sleep
     * timer.
     */
    private fun updateNotification(
        displayedState: PlaybackState,
        newState: PlaybackStateCompat,
        displayedPlayable: BaseMedia?,
        metadata: MediaDescription?,
        foreground: Boolean,
    ) {
        displayedPlayable?.let {
            val displayedPlayableMetadata =
                MediaMetadataMapper.fromPlayable(displayedPlayable, metadata)
            // Captured before the state switch, so the check below can detect the move from
            // background to foreground caused by this call.
            val previousState = notificationController.wasInForeground

            when (displayedState) {
                PlaybackState.CONNECTING -> {
                    FirebaseCrashlytics.getInstance().log("Will call showLoadingNotification()")
                    notificationController.startForeground(
                        newState,
                        displayedPlayableMetadata
                    )
                }

                PlaybackState.PLAYING -> {
                    FirebaseCrashlytics.getInstance().log("Will call showPlayingNotification()")
                    notificationController.startForeground(
                        newState,
                        displayedPlayableMetadata
                    )
                }

                PlaybackState.PAUSED -> if (foreground) {
                    FirebaseCrashlytics.getInstance().log("Will call showPausedNotification(FOREGROUND)")
                    notificationController.startForeground(
                        newState,
                        displayedPlayableMetadata
                    )
                } else {
                    FirebaseCrashlytics.getInstance().log("Will call showPausedNotification(NON-FOREGROUND)")
                    notificationController.updateNotification(
                        newState,
                        displayedPlayableMetadata
                    )
                }

                PlaybackState.IDLE, PlaybackState.ERROR -> {
                    FirebaseCrashlytics.getInstance()
                        .log("Will call showPausedNotification(state = $displayedState)")
                    notificationController.updateNotification(
                        newState,
                        displayedPlayableMetadata
                    )
                }

                PlaybackState.STOPPED -> {
                    notificationController.destroyNotification()
                    applySettings()
                }

                else -> {}
            }

            // Startup tasks run once per move into the foreground, unless notifyPending was set.
            // They launch on the main-dispatched service scope, so cancelling in onDestroy also
            // stops them.
            if (!previousState) {
                if (notificationController.wasInForeground && !notifyPending.getAndSet(false)) {
                    mediaServiceScope.launch {
                        val app = BaseApplication.getActiveInstance()
                        app.runStartupTasks()
                    }
                }
            }
        } ?: run {
            notificationController.destroyNotification()
            applySettings()
        }
    }

    /**
     * The presenter's single report of its state. It updates the session, then the notification,
     * then shows a toast for a failure, in that order, because the notification uses the state
     * just built.
     */
    override fun updatePlayback(
        state: PlaybackState,
        position: Long,
        hasPrevious: Boolean,
        hasNext: Boolean,
        playable: BaseMedia?,
        isFavorite: Boolean,
        duration: Long,
        metadata: MediaDescription?,
        error: PlaybackError,
        foreground: Boolean,
    ) {
        Logger.info(
            "updateView(" +
                /* 0 */ "state=$state, " +
                /* 1 */ "position=$position, " +
                /* 2 */ "previous=$hasPrevious, " +
                /* 3 */ "next=$hasNext, " +
                /* 4 */ "playable=$playable, " +
                /* 5 */ "isFavorite=$isFavorite, " +
                /* 6 */ "duration=$duration, " +
                /* 7 */ "metadata=$metadata, " +
                /* 8 */ "error=$error" +
                /* *  */ ")"
        )
        FirebaseCrashlytics.getInstance().log(
            "updateView(" +
                /* 0 */ "foreground=$foreground, " +
                /* 1 */ "state=$state, " +
                /* 2 */ "position=$position, " +
                /* 3 */ "previous=$hasPrevious, " +
                /* 4 */ "next=$hasNext, " +
                /* 5 */ "playable=$playable, " +
                /* 6 */ "isFavorite=$isFavorite, " +
                /* 7 */ "duration=$duration, " +
                /* 8 */ "metadata=$metadata, " +
                /* 9 */ "error=$error" +
                /* * */ ")"
        )

        // Calculate playback speed
        val playbackSpeed = if (state != PlaybackState.PAUSED) 1.0f else 0.0f

        // Speed is 1.0 for every state except PAUSED, including STOPPED and ERROR. The error text
        // is null for NONE, so the state carries only the mapped error code.
        val errorMessage = getErrorMessage(error)

        // Create state
        val timeInMs = position
        // Example: PAUSED at position 42000 gives setState(code, 42000, 0.0f), so controllers show
        // a frozen 42 s. With PLAYING the speed of 1.0 lets them advance the position from the
        // update time on their own.
        val newState = playbackStateBuilder
            .setActions(
                buildActions(
                    PlaybackStateMapper.toStateCode(state),
                    hasPrevious,
                    hasNext
                )
            )
            .setState(PlaybackStateMapper.toStateCode(state), timeInMs, playbackSpeed)
            .setErrorMessage(PlaybackErrorMapper.toErrorCode(error), errorMessage)
            .build()

        // Convert playable into metadata
        val mediaMetadata: MediaMetadataCompat? = playable?.let {
            // Without a playable the metadata stays null, and setMetadata(null) clears what the
            // session shows.
            MediaMetadataMapper.populateMetadata(this, mediaMetadataBuilder, playable, duration, metadata)
                .build()
        }

        updateMediaSession(newState, mediaMetadata)
        updateNotification(state, newState, playable, metadata, foreground)
        errorMessage?.let { AppHelpers.showToastOnMainThread(this, it) }
    }

    /**
     * Tells the rest of the app, through a local broadcast, that the presenter reported a
     * successful start.
     */
    override fun onPlayableStartSuccess() {
        ReceiverRegistry.sendBroadcast(this, PLAYABLE_START_SUCCESS)
    }

    /**
     * Returning null from onGetRoot would refuse the connection. Instead, unknown callers get the
     * "__EMPTY__" root with no extras, while known callers get "__ROOT__" with content-style hints
     * of 1 for browsable and playable items and a flag that search is supported.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        if (!clientValidator!!.isKnownCaller(clientPackageName, clientUid)) {
            return BrowserRoot("__EMPTY__", null)
        }
        val rootExtras = Bundle().apply {
            putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1)
            putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
        }
        return BrowserRoot("__ROOT__", rootExtras)
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // detach lets the result be sent later from the coroutine; it must be called before this
        // method returns.
        result.detach()
        val tree = browser ?: return
        mediaServiceScope.launch(Dispatchers.IO) {
            try {
                if (parentId == "NAV_NEAR_ME") {
                    // Give the location lookup some time before answering
                    LocationHelper.awaitLocation(this@MediaService2, 3000L)
                }
                val children = tree.getChildren(parentId)
                result.sendResult(children?.toMutableList())
            } catch (e: Throwable) {
                Logger.error(e, "Unexpected error loading children")
                // Wrapped in runCatching because sending a second result, after sendResult already
                // ran and then threw, raises another exception.
                runCatching { result.sendError(null) }
            }
            // Recorded even when loading failed, so a following play request uses this parent.
            currentParentId = parentId
        }
    }

    override fun onSearch(query: String, extras: Bundle?, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        // Detached for the same reason as in onLoadChildren. A null search result is sent as null,
        // and the try covers only the sending.
        result.detach()
        val tree = browser ?: return
        mediaServiceScope.launch(Dispatchers.IO) {
            val results = tree.search(query)
            try {
                result.sendResult(results?.toMutableList())
            } catch (e: Throwable) {
                Logger.error(e, "Unexpected error executing search")
                result.sendError(null)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.info("Creating service...")
        FirebaseCrashlytics.getInstance().log("MediaService onCreate() begin")

        // Must exist before anything launches into it, such as browse requests or
        // updateNotification.
        mediaServiceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        setupMediaSession()
        // The notification helper needs the token, so it follows setupMediaSession.
        initNotificationManager(mediaSession.sessionToken)

        browser = MediaTree(this, equalizerHolder, SearchRepository, playableRepository) {
            UserPrefs.getDeviceToken()
        }
        clientValidator = ClientValidator(this, CLIENT_WHITELIST)

        registerVolumeObserver()
        // The player is built after the volume observer because the observer's callback calls
        // player with a safe call.
        initPlayer()

        // The token can be set only once per service; MediaBrowserServiceCompat throws if it is
        // set again. Clients can connect only after this point.
        sessionToken = mediaSession.sessionToken
        mediaSession.isActive = true

        registerPresetReceiver()
        FirebaseCrashlytics.getInstance().log("MediaService onCreate() end")
    }

    override fun onDestroy() {
        super.onDestroy()
        FirebaseCrashlytics.getInstance().log("MediaService onDestroy() begin")

        // Cancelling first stops any pending browse, search or startup coroutine from touching the
        // session or tree released below.
        mediaServiceScope.cancel("MediaService was destroyed")

        unregisterPresetReceiver()
        unregisterVolumeObserver()

        // Stopped before the session is released, so the stop's final updatePlayback still reaches
        // a live session and notification.
        player!!.stop()
        notificationController.destroyNotification()

        mediaSession.run {
            isActive = false
            setCallback(null)
            release()
        }

        // Nulling these makes later browse calls return early instead of using a torn-down tree.
        browser = null
        clientValidator = null

        applySettings()

        Logger.info("onDestroy: Presenter stopped, and MediaSession released")
        FirebaseCrashlytics.getInstance().log("MediaService onDestroy() end")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        FirebaseCrashlytics.getInstance().log("MediaService onTaskRemoved() was called")
        super.onTaskRemoved(rootIntent)
        // Removing the app's task from recents stops the service; onDestroy then releases
        // everything.
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media buttons (notification, sleep timer) start the service; they go to the session.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        // The base result decides the restart behavior.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Maps each session transport command to one presenter method. Null arguments and a player
     * that is not yet built are ignored, except in the rating overloads.
     */
    inner class MediaSessionCallback : MediaSessionCompat.Callback() {

        /**
         * Both overloads behave the same, because controllers may call either one. Only the heart
         * state of the rating is used.
         */
        override fun onSetRating(rating: RatingCompat?) {
            rating ?: return

            val isHeart = rating.hasHeart()
            player!!.applyUserVolume(isHeart)
        }

        override fun onSetRating(rating: RatingCompat?, extras: Bundle?) {
            rating ?: return

            val isHeart = rating.hasHeart()
            player!!.applyUserVolume(isHeart)
        }

        /**
         * Only COMMAND_PLAY_ALARM is acted on; other commands are just logged, and the
         * ResultReceiver is never answered.
         */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            Logger.info("onCommand() => $command")
            FirebaseCrashlytics.getInstance().log("MediaService onCommand() begin => $command")
            when (command) {
                COMMAND_PLAY_ALARM -> restorePlayback()
            }
            FirebaseCrashlytics.getInstance().log("MediaService onCommand() end => $command")
        }

        override fun onPause() {
            FirebaseCrashlytics.getInstance().log("MediaService onPause() begin")
            Logger.info("onPause()")
            // The pause command is forwarded to playCurrentPlayable.
            player?.playCurrentPlayable()
            FirebaseCrashlytics.getInstance().log("MediaService onPause() end")
        }

        override fun onPlay() {
            Logger.info("onPlay()")
            FirebaseCrashlytics.getInstance().log("MediaService onPlay() begin")
            player?.startPlayback()
            FirebaseCrashlytics.getInstance().log("MediaService onPlay() end")
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            Logger.info("onPlayFromMediaId() => $mediaId")
            FirebaseCrashlytics.getInstance().log("MediaService onPlayFromMediaId() begin => $mediaId")
            // Ids that MediaId cannot parse are ignored.
            val mId = MediaId.parse(mediaId)
            if (mId == null) return

            // The statistics extra defaults to "" when extras or the key are missing.
            val statistics = extras?.getString(EXTRA_STATISTICS, "") ?: ""

            // Runs in GlobalScope, not the service scope, so cancelling the scope in onDestroy
            // does not stop it.
            GlobalScope.launch(Dispatchers.IO) {
                BaseApplication.getActiveInstance().stopStartTrace()
            }

            // The node parsed from the last browsed parent gives the presenter the list the item
            // was picked from.
            player?.playMedia(mId, statistics, browser?.parseNode(currentParentId))
            FirebaseCrashlytics.getInstance()
                .log("MediaService onPlayFromMediaId() end => $mediaId")
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            Logger.info("onPlayFromSearch() => \"" + query + "\"")
            FirebaseCrashlytics.getInstance().log("MediaService onPlayFromSearch() begin => $query")
            // A null query is logged and then dropped.
            query ?: return
            player?.onSearchQuery(query)
            FirebaseCrashlytics.getInstance().log("MediaService onPlayFromSearch() end => $query")
        }

        override fun onSeekTo(pos: Long) {
            // Logs the raw position followed by ")".
            Logger.info("" + pos + ")")
            player?.seekTo(pos)
        }

        override fun onSkipToNext() {
            Logger.info("onSkipToNext()")
            player?.playNext()
        }

        override fun onSkipToPrevious() {
            Logger.info("onSkipToPrevious()")
            player?.playPrevious()
        }

        override fun onStop() {
            Logger.info("onStop()")
            FirebaseCrashlytics.getInstance().log("MediaService onStop() begin")
            // The stop command is forwarded to startPlaybackSession.
            player?.startPlaybackSession()
            FirebaseCrashlytics.getInstance().log("MediaService onStop() end")
        }
    }

    companion object {
        /**
         * Serves both as the intent filter action in registerPresetReceiver and as the action the
         * receiver checks again.
         */
        private const val PREF_EQUALIZER_PRESET_CHANGED = "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
        private const val PLAYABLE_START_SUCCESS = "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS"
        /**
         * The custom session command that triggers restorePlayback in onCommand.
         */
        private const val COMMAND_PLAY_ALARM = "COMMAND_PLAY_ALARM"
        /**
         * The extras key read in onPlayFromMediaId for the statistics string passed to playMedia.
         */
        private const val EXTRA_STATISTICS = "tordato.STATISTICS"
    }
}
