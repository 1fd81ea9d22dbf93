/*
 * Shows a grid of browsable items from HomeViewModel and highlights the entry that the media
 * service is currently playing. onViewCreated builds the adapter, starts observing uiState and
 * creates the media browser connection. onStart and onStop then connect and disconnect that
 * connection, together with a broadcast receiver and a billing purchase listener, so all three are
 * active only while the fragment is started. The fields playing and metadata are written only by
 * the two nested callbacks. Each change to them, and each new list, is pushed into the adapter
 * through updateSelection.
 */
package app.home2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.application.BaseApplication
import app.databinding.RecyclerListBinding
import app.events.BrowsableItem
import app.events.MediaEntity
import app.hometab.MediaGridAdapter
import references.WeakReferences
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.screens.favoritesrecents.ScreenFactory
import com.tordato.countryradios.screens.main.MainViewModel
import uistate.UiState
import billing.BillingClient
import billing.AppSkuPrice as SkuPrice
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import app.media3.MediaId
import helpers.NotificationHelper
import util.ReceiverRegistry
import navigation.ResString
import ui.fragment.observeViewLifecycle
import ui.grid.GridAdapterFactory
import java.lang.ref.WeakReference
import mediabrowser.MediaBrowserConnection

class HomeFragment : Fragment() {

    private lateinit var binding: RecyclerListBinding

    /**
     * Stays null until onViewCreated creates it; lifecycle methods reach it through safe calls.
     */
    private var mediaController: MediaBrowserConnection? = null
    private var adapter: MediaGridAdapter? = null
    /**
     * Last known playback flag and media id; both stay false and null until the controller
     * connects, and are reset to these values on disconnect.
     */
    private var playing = false
    private var metadata: MediaId? = null

    private val mainViewModel: HomeViewModel by viewModels()

    private val countryRadiosViewModel: MainViewModel by activityViewModels()

    private val connectionManager: BillingClient by lazy {
        BaseApplication.getActiveInstance().billingModule
    }

    /**
     * A completed purchase reloads the list; posting to the main looper makes the refresh run on
     * the main thread, whichever thread the billing callback arrives on.
     */
    private val connectionListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(skuPrice: SkuPrice?, isPremium: Boolean) {
            Handler(Looper.getMainLooper()).post { mainViewModel.refresh() }
        }
    }

    /**
     * A user-selection update reloads data from the view model, while a presentation-type change
     * only reconfigures the existing adapter.
     */
    private val userSelectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> mainViewModel.refresh()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> applyPlaceholder()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // On a first start this is already non-null, because onViewCreated runs before onStart.
        mediaController?.connect()
        ReceiverRegistry.register(
            requireContext(),
            userSelectionReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        connectionManager.addListener(connectionListener)
    }

    override fun onStop() {
        super.onStop()
        mediaController?.disconnect()
        // Each registration in onStart has a matching removal here, so no receiver or listener
        // stays attached while the fragment is stopped.
        ReceiverRegistry.unregister(requireContext(), userSelectionReceiver)
        connectionManager.removeListener(connectionListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        applyPlaceholder()
        observeViewState()
        // The callbacks hold the fragment only through this reference, so the connection does not
        // keep the fragment reachable; each callback does nothing once get() returns null.
        val weakRef = WeakReferences.create(this)
        mediaController = MediaBrowserConnection(requireContext(), MediaService2::class.java)
        mediaController?.addConnectionCallback(MediaControllerCallback(weakRef))
        mediaController?.addControllerCallback(MediaMetadataCallback(weakRef))
    }

    private fun setupRecyclerView() {
        with(binding.list) {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views ready for reuse before they go back to the
            // shared pool.
            setItemViewCacheSize(30)
        }
        val gridAdapter = GridAdapterFactory.createStationAdapter(requireContext(), binding.list)
        // Release the adapter once the view is destroyed
        observeViewLifecycle {
            adapter?.setListener(null)
            adapter?.onDetach()
            adapter = null
        }
        gridAdapter.setListener(object : MediaGridAdapter.SelectionListener {
            override fun onItemSelected(item: Any) {
                // Assumes every grid item is a BrowsableItem; any other type throws
                // ClassCastException here.
                mainViewModel.selectItem(item as BrowsableItem)
            }

            override fun onAction() {
                findNavController().navigate(ScreenFactory.favoritesRecents())
            }

            override fun onItemAction(item: Any) {
                item as BrowsableItem
                // Always produces "HOMETAB:FAVORITES" as the source tag passed with the click.
                val source: String = java.lang.String.format("HOMETAB:%s", "FAVORITES")
                countryRadiosViewModel.onItemClicked(item as MediaEntity, source)
            }
        })
        adapter = gridAdapter
    }

    private fun applyPlaceholder() {
        adapter?.let {
            // Uses grid layout when the preference has never been saved, because the default is
            // true.
            it.setGrid(NotificationHelper.getBoolean(requireContext(), ResString.pref_key_list_presentation_grid, true))
            it.reloadAds(requireContext())
        }
    }

    private fun observeViewState() {
        val context = requireContext()
        // Bound to viewLifecycleOwner, so a recreated view gets a fresh observer instead of
        // stacking observers on the fragment.
        mainViewModel.uiState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                UiState.Loading -> {
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.GONE
                    binding.list.visibility = View.GONE
                }
                is UiState.Success -> {
                    binding.loadingBar.visibility = View.GONE
                    binding.emptyText.setText(getString(ResString.empty_list_message))
                    binding.emptyText.visibility =
                        if ((state.data as List<*>).isEmpty()) View.VISIBLE else View.GONE
                    adapter?.let {
                        it.replaceItems(context, state.data as List<*>)
                        // Reapplies the highlight after the items are replaced, because the new
                        // items do not carry the current playback selection.
                        it.updateSelection(playing, metadata)
                    }
                    binding.list.visibility = View.VISIBLE
                }
                is UiState.Error -> {
                    binding.loadingBar.visibility = View.GONE
                    binding.emptyText.setText(getString(ResString.loading_error_message))
                    binding.emptyText.visibility = View.VISIBLE
                }
            }
        })
    }


    /**
     * Seeds both fields from the controller's current state at connect time, so the highlight is
     * correct before any change callback fires.
     */
    class MediaControllerCallback(val ownerRef: WeakReference<HomeFragment>) : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(mediaController: MediaControllerCompat) {
            ownerRef.get()?.let {
                it.playing = PlaybackMapper.isPlaying(mediaController.playbackState)
                it.metadata = MediaMetadataMapper.getMediaId(mediaController.metadata)
                it.adapter?.updateSelection(it.playing, it.metadata)
            }
        }

        /**
         * Clears the selection so no item stays highlighted while disconnected.
         */
        override fun onDisconnected() {
            ownerRef.get()?.let {
                it.playing = false
                it.metadata = null
                it.adapter?.updateSelection(it.playing, it.metadata)
            }
        }
    }

    /**
     * Each method updates only the field its event concerns and reuses the stored value of the
     * other field.
     */
    class MediaMetadataCallback(val ownerRef: WeakReference<HomeFragment>) : MediaBrowserConnection.ControllerCallback {
        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
            ownerRef.get()?.let {
                it.metadata = MediaMetadataMapper.getMediaId(mediaMetadata)
                it.adapter?.updateSelection(it.playing, it.metadata)
            }
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            ownerRef.get()?.let {
                it.playing = PlaybackMapper.isPlaying(playbackState)
                it.adapter?.updateSelection(it.playing, it.metadata)
            }
        }
    }
}
