/*
 * Shows the recent items in a RecyclerView driven by RecentViewModel's uiState, and highlights the
 * item the media service is playing. onCreateView inflates the binding; onViewCreated then builds
 * the adapter, applies the grid preference, starts observing state and creates a media browser
 * connection whose callbacks hold the fragment weakly. Between onStart and onStop the fragment
 * connects to the media service and listens for two broadcast actions and for billing purchases,
 * each of which triggers a data refresh or an adapter reload. The playing and metadata fields are
 * shared state: media callbacks write them, and each list update reapplies them as the selection.
 */
package app.home.recent

import app.media3.MediaId
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import uistate.UiState
import billing.BillingClient
import billing.AppSkuPrice as SkuPrice
import app.databinding.RecyclerListBinding
import navigation.ResString
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.MediaGridAdapter
import analytics2.Analytics
import ui.grid.GridAdapterFactory
import ui.fragment.observeViewLifecycle
import references.WeakReferences
import util.ReceiverRegistry
import helpers.NotificationHelper
import app.events.MediaEntity
import mediabrowser.MediaBrowserConnection
import com.tordato.countryradios.screens.main.MainViewModel
import com.garlano.ituner.media.service2.MediaService2
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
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
import java.lang.ref.WeakReference

class RecentTabFragment : Fragment() {

    val recentViewModel by viewModels<RecentViewModel>()
    private val countryRadiosViewModel by activityViewModels<MainViewModel>()

    private val sessionManager by lazy { BaseApplication.getActiveInstance().billingModule }

    private val managerListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(price: SkuPrice?, isOwned: Boolean) {
            // The refresh is posted to the main looper, so it runs on the main thread whatever
            // thread calls onPurchased; price and isOwned are ignored.
            Handler(Looper.getMainLooper()).post {
                recentViewModel.refresh()
            }
        }
    }

    private val userEventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action ends the call, and any other action matches no branch and
            // does nothing.
            val action = intent?.action ?: return
            // A user-selection update reloads the data, while a presentation-type change only
            // reapplies the grid setting and ads to the existing adapter.
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> recentViewModel.refresh()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> refreshAdapter()
            }
        }
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: RecyclerListBinding

    private var adapter: MediaGridAdapter? = null
    private var mediaBrowser: MediaBrowserConnection? = null
    /**
     * playing and metadata are kept so that a Success state arriving after the controller
     * connected can still reapply the current selection.
     */
    private var playing: Boolean = false
    private var metadata: MediaId? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEventWith("Recent (national tab)")

        // The adapter must exist before refreshAdapter and observeUiState run, since both go
        // through adapter?. and would skip their work while it is null.
        setupRecyclerView()
        refreshAdapter()
        observeUiState()

        // The callbacks get only a weak reference, so the connection does not keep the fragment
        // reachable; once get() returns null they do nothing.
        val reference = WeakReferences.create(this)
        mediaBrowser = MediaBrowserConnection(
            context = requireContext(),
            serviceClazz = MediaService2::class.java
        ).apply {
            this.addConnectionCallback(MediaConnectionCallback(reference))
            this.addControllerCallback(MediaMetadataCallback(reference))
        }
    }

    override fun onResume() = super.onResume()
    override fun onPause() = super.onPause()

    override fun onStart() {
        super.onStart()
        // Each step here is undone in onStop, so media, broadcast and purchase callbacks only
        // reach this fragment between onStart and onStop.
        mediaBrowser?.connect()

        ReceiverRegistry.register(
            requireContext(),
            userEventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        sessionManager.addListener(managerListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowser?.disconnect()

        ReceiverRegistry.unregister(requireContext(), userEventsReceiver)
        sessionManager.removeListener(managerListener)
    }

    private fun setupRecyclerView() {
        binding.list.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views before they go back to the recycled pool.
            setItemViewCacheSize(30)
        }

        val context = requireContext()
        val adapter = GridAdapterFactory.createStationAdapter(context, binding.list)
        // When the view goes away the adapter's listener is cleared, onDetach runs and the field
        // is nulled, after which every adapter?. call in this class does nothing.
        observeViewLifecycle {
            this.adapter?.apply {
                setListener(null)
                onDetach()
            }
            this.adapter = null
        }

        adapter.setListener(NavListener())
        this.adapter = adapter
    }

    private fun observeUiState() {
        val context = requireContext()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; Loading
        // hides both the list and the empty text.
        recentViewModel.uiState.observe(viewLifecycleOwner) { uiState: UiState ->
            when (uiState) {
                UiState.Loading -> {
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.GONE
                    binding.list.visibility = View.GONE
                }
                is UiState.Success -> {
                    binding.loadingBar.visibility = View.GONE

                    val emptyText = binding.emptyText
                    emptyText.text = getString(ResString.recents_empty)
                    // An empty list shows the empty text while the list stays visible with no
                    // rows, so the text is the only content on screen.
                    val isEmpty = (uiState.data as List<*>).isEmpty()
                    emptyText.visibility = if (isEmpty) View.VISIBLE else View.GONE

                    adapter?.run {
                        replaceItems(context, uiState.data as List<*>)
                        // The selection is reapplied after replaceItems so the new rows show the
                        // item currently playing.
                        updateSelection(playing, metadata)
                    }

                    binding.list.visibility = View.VISIBLE
                }
                is UiState.Error -> {
                    binding.loadingBar.visibility = View.GONE

                    // Error leaves the list's visibility unchanged, so after an earlier Success
                    // the old items stay on screen below the error text.
                    binding.emptyText.text = getString(ResString.error_loading)
                    binding.emptyText.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    private fun refreshAdapter() {
        adapter?.run {
            // The grid setting defaults to true when the preference has never been stored.
            setGrid(NotificationHelper.getBoolean(requireContext(), ResString.pref_key_use_grid, true))
            reloadAds(requireContext())
        }
    }

    /**
     * A tap forwards the item to the fragment's own view model; the secondary action opens it
     * through the activity-scoped MainViewModel. Both cast the item, and an item of another type
     * throws ClassCastException.
     */
    private inner class NavListener : MediaGridAdapter.SelectionListener {
        override fun onAction() = Unit

        override fun onItemSelected(item: Any) {
            onItemClick(item as BrowsableItem)
        }

        override fun onItemAction(item: Any) {
            openInHomeTab(item as BrowsableItem)
        }

        private fun onItemClick(item: BrowsableItem) {
            recentViewModel.select(item)
        }

        private fun openInHomeTab(item: BrowsableItem) {
            // Always yields "HOMETAB:RECENTS", which marks the click as coming from this tab.
            val cleanTag = String.format("HOMETAB:%s", "RECENTS")
            countryRadiosViewModel.onItemClicked(item as MediaEntity, cleanTag)
        }
    }

    class MediaConnectionCallback(
        private val owner: WeakReference<RecentTabFragment>
    ) : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(controller: MediaControllerCompat) {
            // On connect the current playback state and metadata are read once, so the highlight
            // is correct before any change event arrives.
            owner.get()?.apply {
                playing = PlaybackMapper.isPlaying(controller.playbackState)
                metadata = MediaMetadataMapper.getMediaId(controller.metadata)
                adapter?.updateSelection(playing, metadata)
            }
        }

        override fun onDisconnected() {
            // Both fields are cleared so that no row stays highlighted while there is no
            // controller.
            owner.get()?.apply {
                playing = false
                metadata = null
                adapter?.updateSelection(playing, metadata)
            }
        }
    }

    class MediaMetadataCallback(
        private val owner: WeakReference<RecentTabFragment>
    ) : MediaBrowserConnection.ControllerCallback {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // A metadata change keeps the last playing flag, and a playback change below keeps the
            // last metadata, so each event updates one half of the pair.
            owner.get()?.apply {
                this.metadata = MediaMetadataMapper.getMediaId(metadata)
                adapter?.updateSelection(playing, this.metadata)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                playing = PlaybackMapper.isPlaying(state)
                adapter?.updateSelection(playing, metadata)
            }
        }
    }
}
