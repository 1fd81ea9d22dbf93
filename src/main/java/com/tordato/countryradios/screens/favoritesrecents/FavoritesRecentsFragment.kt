/*
 * Runs the favorites screen: it inflates the screen layout, wires the header's settings, search
 * and list-or-grid controls, and keeps a media browser connection open only between onStart and
 * onStop. The connection and controller callbacks copy the playback flag and current media id into
 * fields, and every change is pushed to the pages view model through updateFavorites. Broadcasts
 * registered for the same started window make the view model clear or reset its content. The
 * connection is built in onViewCreated, which runs before onStart, so the lateinit field is set
 * before connect is called.
 */
package com.tordato.countryradios.screens.favoritesrecents

import analytics2.Analytics
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.application.BaseApplication
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.screens.main.MainViewModel
import app.databinding.MainScreenBinding
import java.lang.ref.WeakReference
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import app.media3.MediaId
import mediabrowser.MediaBrowserConnection
import androidx.navigation.Navigation
import navigation.NavGraphDirections
import app.pages.PagesViewModel
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import util.ReceiverRegistry
import references.WeakReferences

class FavoritesRecentsFragment : Fragment() {
    private val mainViewModel by activityViewModels<MainViewModel>()
    private val favoritesViewModel by viewModels<PagesViewModel>()
    /**
     * Holds the application's analyticsManager despite its name; it is only handed to
     * ListingTypeChanger.
     */
    private val favoritesRepository by lazy {
        BaseApplication.getInstance().analyticsManager
    }
    private var binding: MainScreenBinding? = null
    /**
     * Holds the application's favoritesRepository; it is only refreshed when the settings button
     * is clicked.
     */
    private val recentsManager by lazy {
        BaseApplication.getInstance().favoritesRepository
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MainScreenBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the view model on every start, so content is reloaded after returning from
        // another screen.
        favoritesViewModel.refreshEverything()
        mediaBrowserConnection.connect()
        ReceiverRegistry.register(
            requireContext(),
            connectionReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        // Unregisters in onStop to match the registration in onStart, so broadcasts are never
        // handled while the fragment is stopped.
        ReceiverRegistry.unregister(requireContext(), connectionReceiver)
    }

    private fun updateHeader() {
        // Does nothing when the binding is null; otherwise detaches the dynamic header from
        // Analytics.
        binding?.run { dynamicHeader }?.let {
            Analytics.detachView(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEvent("Favorites (menu tab)")
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)
        // Both callbacks get weak references, so the connection never keeps a discarded fragment
        // alive; after collection their handlers do nothing.
        mediaBrowserConnection.addConnectionCallback(MediaConnectionCallback(WeakReferences.create(this)))
        mediaBrowserConnection.addControllerCallback(MediaControllerCallback(WeakReferences.create(this)))

        setupHeader()
        updateHeader()
    }

    fun setupHeader(): MainActivityDynamicHeader {
        return binding!!.dynamicHeader.apply {
            btnSettings.setOnClickListener {
                // The refresh is launched on the view lifecycle scope and is not awaited, so
                // navigation to preferences starts at once.
                viewLifecycleOwner.lifecycleScope.launch { recentsManager.refresh() }
                val directions = NavGraphDirections.actionGlobalToPreferences()
                Navigation.findNavController(this@apply).navigate(directions)
            }
            setOnSearchClickListener {
                mainViewModel.onSearchBarClicked()
            }
            // Choosing a list type in the header passes it straight to the changer.
            val changeListing = ListingTypeChanger(requireActivity().application, favoritesRepository)
            listingType.setOnListTypeSelected { changeListing.change(it) }
            // true shows the grid layout
            when (ListingTypePreferences.getListingType(requireActivity().application)) {
                ListingType.LIST -> false
                ListingType.GRID -> true
            }.let {
                listingType.setSelection(it, false)
            }
        }
    }

    private fun updateFavorites() {
        // Sends the current snapshot of both fields; every callback below updates the fields first
        // and then calls this.
        favoritesViewModel.postAction(isPlaying, nowPlaying)
    }

    // Media stuff
    private var isPlaying: Boolean = false
    private var nowPlaying: MediaId? = null
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    private val connectionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent gives a null action, and an unknown action matches no branch, so both
            // are ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    favoritesViewModel.requestClear()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    favoritesViewModel.requestReset()
                }
            }
        }
    }

    class MediaConnectionCallback(private val fragment: WeakReference<FavoritesRecentsFragment>) : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(controller: MediaControllerCompat) {
            fragment.get()?.run {
                // Takes a snapshot from the controller on connect, because the controller
                // callbacks only report later changes.
                isPlaying = PlaybackMapper.isPlaying(controller.playbackState)
                nowPlaying = MediaMetadataMapper.getMediaId(controller.metadata)
                updateFavorites()
            }
        }

        override fun onDisconnected() {
            fragment.get()?.run {
                // Clears both fields on disconnect so the view model does not keep showing a stale
                // playing item.
                isPlaying = false
                nowPlaying = null
                updateFavorites()
            }
        }
    }

    class MediaControllerCallback(private val fragment: WeakReference<FavoritesRecentsFragment>) : MediaBrowserConnection.ControllerCallback {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            fragment.get()?.run {
                // Ignores the passed state and reads the connection's controller instead; when the
                // controller is null, no update is sent.
                mediaBrowserConnection.mediaController?.let {
                    isPlaying = PlaybackMapper.isPlaying(it.playbackState)
                    updateFavorites()
                }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            fragment.get()?.run {
                // Uses the passed metadata directly, so null metadata yields whatever media id the
                // mapper returns for null.
                nowPlaying = MediaMetadataMapper.getMediaId(metadata)
                updateFavorites()
            }
        }
    }

    companion object
}
