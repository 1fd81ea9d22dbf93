/*
 * Shows a compact now-playing bar that mirrors a media session. It connects a
 * MediaBrowserConnection to MediaService2 in onStart, disconnects in onStop, and redraws the
 * PlayableItemView whenever the controller reports new metadata or a new playback state. updateUi
 * is the single rendering path: it prefers the controller's metadata and falls back to the
 * app-wide current radio held in a LiveData. Button taps go back to the session through transport
 * controls, and a broadcast receiver registered between onStart and onStop refreshes either the
 * favourite icon or the whole bar.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import appstate.AppInfo
import app.application.BaseApplication
import app.billing.ui.BillingDialogHelper
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.player.PlayerActivity
import com.squareup.picasso.Picasso
import app.ui.styles.DrawableIds
import app.media.MediaResolver
import app.settings.AppHelpers
import java.lang.ref.WeakReference
import mediabrowser.MediaBrowserConnection
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import media.MediaItemInfo
import playback.PlaybackTracker
import player.PlayableItemView
import app.events.RadioItem
import util.ReceiverRegistry
import references.WeakReferences

class MiniPlayerFragment : Fragment() {

    /**
     * Assigned only in setupMediaBrowser, called from onViewCreated, so it is initialised before
     * onStart connects it; reading it earlier through controller would throw.
     */
    lateinit var mediaBrowserConnection: MediaBrowserConnection
    val favorites: MediaResolver by lazy { MediaResolver() }
    var binding: PlayableItemView? = null

    /**
     * The app-wide selected radio, used when the session has no metadata, both for display and as
     * the item passed to playFromMediaId.
     */
    private val currentPlayable: LiveData<RadioItem?> =
        CountryRadiosApplication.instance.getAppLifecycle()

    /**
     * Returns early while there is no view. Session metadata wins over the LiveData radio. For
     * example, a connected controller with null metadata and a current radio set renders that
     * radio. With neither, the whole bar is hidden.
     */
    private fun updateUi() {
        val localBinding = binding ?: return
        val favMgr = favorites
        val controller = this.controller

        val fromMediaMeta = MediaMetadataMapper.fromMetadata(controller?.metadata)
        val finalPlayable = fromMediaMeta ?: getDefaultPlayable()

        // 1) Gestione stato di connessione/errore
        controller?.let { ctrl ->
            val ps = ctrl.playbackState
            val state = ps?.state ?: PlaybackStateCompat.STATE_NONE
            // There is no else branch, so other states such as STATE_NONE or buffering leave the
            // spinner and error views as they were.
            when (state) {
                PlaybackStateCompat.STATE_CONNECTING -> {
                    localBinding.hideError()
                    localBinding.startSpinner()
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    localBinding.playSuccess()
                }
                PlaybackStateCompat.STATE_ERROR -> {
                    localBinding.resetAnimations()
                    localBinding.showError()
                }
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
                    localBinding.resetAnimations()
                }
            }
        }

        // 2) Aggiorno i dati radio o il placeholder
        if (controller != null) {
            // The whole data block runs only with a controller, but root visibility below is still
            // set when the controller is null.
            localBinding.setPlayIcon(PlaybackMapper.isPlaying(controller.playbackState))

            if (finalPlayable != null) {
                localBinding.hasPlayableGroup.visibility = View.VISIBLE

                // a) Caricamento logo (se l'URL non è vuoto)
                finalPlayable.iconUri
                    .takeIf { it.isNotBlank() }
                    ?.let { url ->
                        Picasso.get()
                            .load(url)
                            .placeholder(DrawableIds.playable_placeholder)
                            .into(localBinding.playableIcon)
                    }

                // b) Stato preferito
                val isFav = favMgr.isFavorite(finalPlayable.mediaId)
                // The favourite flag comes from MediaResolver by media id, not from a rating
                // stored in the session.
                setFavoriteState(localBinding, isFav)

                // c) Titolo e sottotitolo
                localBinding.tvTitle.text    = finalPlayable.title
                localBinding.tvSubtitle.text = finalPlayable.subtitle
            } else {
                // nessun finalPlayable => placeholder
                Picasso.get().load(DrawableIds.playable_placeholder).into(localBinding.playableIcon)
            }
        }

        // The bar collapses with GONE rather than INVISIBLE, so it takes no layout space while
        // nothing is playable.
        localBinding.root.visibility = if (finalPlayable != null) View.VISIBLE else View.GONE
    }

    /**
     * Nullable on every read, so each caller must handle a missing controller.
     */
    private val controller: MediaControllerCompat?
        get() = mediaBrowserConnection.mediaController

    private fun setupMediaBrowser() {
        val ctx = requireContext()
        mediaBrowserConnection = MediaBrowserConnection(
            ctx,
            MediaService2::class.java
        )

        // uso un singolo callback che implementa sia ConnectionCallback sia ControllerCallback
        val callback = MediaConnectionCallback(WeakReferences.create(this))

        // One object is registered for both roles. It holds the fragment only weakly, so events
        // that arrive after the fragment is gone are dropped when owner.get() returns null.
        mediaBrowserConnection.addConnectionCallback(callback)
        mediaBrowserConnection.addControllerCallback(callback)
    }

    fun openPurchase() {
        // When the app is not locked, this opens the equalizer preset dialog; when it is locked,
        // it opens the billing info dialog.
        if (!AppInfo.isLocked()) {
            AppHelpers.showEqualizerPresetDialog(requireActivity())
        } else {
            BillingDialogHelper.showInfoDialog(requireActivity())
        }
    }
    fun openPlayer() {
        val activity = requireActivity()
        (activity.application as BaseApplication).analyticsManager.onOpenedPlayerDetail()
        startActivity(PlayerActivity.newIntent(activity))
    }

    fun enableMarquee(localBinding: PlayableItemView) = with(localBinding) {
        tvTitle.isSelected = true
        tvSubtitle.isSelected = true
    }

    /**
     * Does nothing without a controller or a media id. It sends the inverse of the resolver's
     * current state as a heart rating. For example, isFavorite false gives now = true and an
     * active icon, set at once without waiting for the session.
     */
    fun toggleFavorite(localBinding: PlayableItemView) {
        val ctrl = controller ?: return
        val tc = ctrl.transportControls
        val mediaId = controller?.let { MediaMetadataMapper.getMediaId(it.metadata) } ?: return

        val now = !favorites.isFavorite(mediaId)
        tc.setRating(RatingCompat.newHeartRating(now))
        setFavoriteState(localBinding, now)
    }
    /**
     * Pauses when playing; otherwise shows the spinner and starts playback. The tracker is called
     * once per tap, with false for a pause, for a missing controller, or when there is nothing to
     * play.
     */
    fun togglePlayback() {
        var isStartedPlayback = false

        controller?.let { ctrl ->
            if (PlaybackMapper.isPlaying(ctrl.playbackState)) {
                // se sto suonando, faccio pause
                ctrl.transportControls.pause()

            } else {
                // non sto suonando: mostro spinner e avvio
                binding?.hideError()
                binding?.startSpinner()

                // uso la metadata esistente o, in mancanza, il media id di currentPlayable
                val md = ctrl.metadata
                // Existing session metadata means an item is loaded, so plain play resumes it.
                // Otherwise the current radio is requested by id, with extras tagging the source
                // as the mini player.
                if (md != null) {
                    ctrl.transportControls.play()
                    isStartedPlayback = true
                } else {
                    currentPlayable.value?.let { p ->
                        val extras = bundleOf(
                            "tordato.STATISTICS" to "MINI_PLAYER"
                        )
                        ctrl.transportControls.playFromMediaId(p.mediaID, extras)
                        isStartedPlayback = true
                    }
                }
            }
        }
        PlaybackTracker.instance.trackToggle(isStartedPlayback)
    }
    /**
     * The custom view serves as both the root view and the binding object.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val localBinding = PlayableItemView(inflater.context)

        binding = localBinding
        return localBinding
    }

    override fun onResume() {
        super.onResume()
        updateUi()
    }

    /**
     * If the controller is not available yet, this updateUi only sets root visibility; the full
     * render follows from onConnected. The receiver registered here is paired with the unregister
     * call in onStop.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        updateUi()
        binding?.let { setAdVisibility(it) }
        ReceiverRegistry.register(requireActivity(), updateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        ReceiverRegistry.unregister(requireActivity(), updateReceiver)
    }
    /**
     * binding was assigned in onCreateView, which runs before this method. The content group stays
     * invisible until updateUi finds a playable item.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val localBinding = binding!!
        localBinding.hasPlayableGroup.visibility = View.INVISIBLE
        enableMarquee(localBinding)
        setupMediaBrowser()
        localBinding.root.setOnClickListener { openPlayer() }
        localBinding.ibIconMore.setOnClickListener { openPlayer() }
        localBinding.ibIconPlay.setOnClickListener { togglePlayback() }
        localBinding.ibIconFav.setOnClickListener { toggleFavorite(localBinding) }
        localBinding.ibIconPro.setOnClickListener { openPurchase() }
    }

    fun setFavoriteState(itemView: PlayableItemView, active: Boolean) {
        itemView.setFavIcon(active)
    }

    /**
     * The "more" icon state is enabled exactly when the app is not locked.
     */
    fun setAdVisibility(localBinding: PlayableItemView) {
        localBinding.setMoreIconState(!AppInfo.isLocked())
    }

    /**
     * Bridges connection and controller events back to the fragment's single updateUi path.
     */
    class MediaConnectionCallback(
        private val owner: WeakReference<MiniPlayerFragment>
    ) : MediaBrowserConnection.ConnectionCallback, MediaBrowserConnection.ControllerCallback {
        override fun onDisconnected() {

        }
        /* ConnectionCallback */
        override fun onConnected(mediaController: MediaControllerCompat) {
            // With a media id already in the session, it renders at once. Otherwise it observes
            // the current radio, tied to the view lifecycle, so every change of that radio
            // re-renders the bar.
            owner.get()?.let { frag ->
                val md = mediaController.metadata
                if (MediaMetadataMapper.getMediaId(md) != null) {
                    frag.updateUi()
                } else {
                    frag.currentPlayable.observe(frag.viewLifecycleOwner) {
                        frag.updateUi()
                    }
                }
            }
        }
        /* ControllerCallback */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.updateUi()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.updateUi()
        }
    }

    /**
     * Returns null when no radio is selected; otherwise it maps the radio with a null second
     * argument.
     */
    fun getDefaultPlayable(): MediaItemInfo? {
        val radio = currentPlayable.value ?: return null
        return MediaMetadataMapper.fromPlayable(radio, null)
    }

    /**
     * LOCATION_UPDATED triggers a full redraw. USER_SELECTED_UPDATE only re-reads the favourite
     * flag, and skips that when there is no view or no media id in the session.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> updateUi()
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val md = controller?.metadata
                    val mediaId = MediaMetadataMapper.getMediaId(md)

                    binding?.let { localBinding ->
                        if (mediaId != null) {
                            setFavoriteState(localBinding, favorites.isFavorite(mediaId))
                        }
                    }
                }
            }
        }
    }
}
